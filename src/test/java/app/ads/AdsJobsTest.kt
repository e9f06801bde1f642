package app.ads

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.os.Build
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.filepicker.adapter.ScreenshotAdapter
import app.files.ops.PreferenceStore
import app.files.ops.isPro
import com.qualedex.game.recorder.MainActivity
import com.qualedex.game.recorder.R
import com.qualedex.game.recorder.adutils.OpenAdsManager
import com.qualedex.game.recorder.ui.fragment.FragmentImage
import iamutkarshtiwari.github.io.ananas.editimage.EditImageActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AdsJobsTest {
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun appStartsWithTheStandIns() {
        AdManager.interstitialAd = null
        val activity = start()
        assertTrue(activity.application is OpenAdsManager)
        val buffer = activity.findViewById<View>(R.id.buffer_view)
        idle(1600)
        // no consent answer is stored, so the start-up cover waits 2.5 s
        assertEquals(View.VISIBLE, buffer.visibility)
        idle(1000)
        assertEquals(View.INVISIBLE, buffer.visibility)
        val adView = activity.bannerManager.adView
        assertSame(activity.findViewById<View>(R.id.ad_view), adView.parent)
        assertEquals(View.VISIBLE, adView.visibility)
        assertEquals(0, adView.childCount)
        // the consent timeout went on with non-personalized ads and made the interstitial
        assertNotNull(AdManager.interstitialAd)
    }

    @Test
    fun removeAdsStaysUnpaidUntilBillingReportsThePurchase() {
        val activity = start()
        idle()
        activity.findViewById<View>(R.id.bt_remove_ads).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(activity.isPro)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bt_remove_ads_2).visibility)
        assertEquals(View.VISIBLE, activity.bannerManager.adView.visibility)

        BillingManager.billClient.completePendingPurchases()
        idle()
        assertTrue(activity.isPro)
        for (id in intArrayOf(R.id.bt_remove_ads, R.id.bt_remove_ads_2))
            assertEquals(View.GONE, activity.findViewById<View>(id).visibility)
        assertEquals(View.GONE, activity.bannerManager.adView.visibility)
    }

    @Test
    fun ratingPromptIsShown() {
        start()
        assertTrue(ShadowDialog.getShownDialogs().filterIsInstance<d.d.a.a>().single().isShowing)
    }

    @Test
    fun editedScreenshotIsListed() {
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try {
            val context = RuntimeEnvironment.getApplication()
            shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ShadowSettings.setCanDrawOverlays(true)
            val folder = File(PreferenceStore.getSaveScreenShotFolder(context)).apply { mkdirs() }
            val shot = File(folder, "shot.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
            val activity = start()
            val page = activity.fragmentAdapter!!.fragmentCache[1] as FragmentImage
            val list = page.findViewById<RecyclerView>(R.id.rv_list_of_screenshot)
            fun listed(count: Int) {
                repeat(500) { if (list.adapter?.itemCount != count) { Thread.sleep(20); idle() } }
                assertEquals(count, list.adapter?.itemCount)
            }
            listed(1)

            page.onScreenshot((list.adapter as ScreenshotAdapter).screenshots[0])
            val started = shadowOf(activity).nextStartedActivityForResult
            assertEquals(18, started.requestCode)
            val editor = Robolectric.buildActivity(EditImageActivity::class.java, started.intent).setup().get()
            assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
            assertArrayEquals(shot.readBytes(), File(started.intent.getStringExtra("output_path")!!).readBytes())
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).resultIntent)
            listed(2)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
