package app.ads

import android.app.Activity
import android.content.ContentProvider
import android.content.DialogInterface
import android.os.Looper
import android.provider.MediaStore
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import app.filepicker.ImageStore
import app.filepicker.await
import app.filepicker.adapter.ScreenshotAdapter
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
import utils.getOpenAdsCount

@RunWith(RobolectricTestRunner::class)
class AdsJobsTest {
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun appStartsWithTheStandIns() {
        AdManager.interstitialAd = null
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("us")
        // as a device does, the manifest's providers are installed, lifecycle-process's among them
        val lifecycle = app.packageManager.resolveContentProvider("com.qualedex.game.recorder.lifecycle-process", 0)!!
        Robolectric.setupContentProvider(Class.forName(lifecycle.name).asSubclass(ContentProvider::class.java), lifecycle.authority)
        val activity = start()
        assertTrue(activity.application is OpenAdsManager)
        val buffer = activity.findViewById<View>(R.id.buffer_view)
        idle()
        // the process came to the foreground: one app-open try, with no ad to show, so the start-up
        // cover goes before its 2.5 s fallback (no consent answer is stored)
        assertEquals(1, getOpenAdsCount(activity))
        assertEquals(View.INVISIBLE, buffer.visibility)
        idle(2600)
        val adView = activity.bannerManager.adView
        assertSame(activity.findViewById<View>(R.id.ad_view), adView.parent)
        assertEquals(View.VISIBLE, adView.visibility)
        assertEquals(0, adView.childCount)
        // the consent timeout went on with non-personalized ads and made the interstitial
        assertNotNull(AdManager.interstitialAd)
    }

    @Test
    fun removeAdsStaysUnpaidUntilBillingReportsThePurchase() {
        ShadowSettings.setCanDrawOverlays(true)
        val activity = start()
        idle()
        (activity.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat).findPreference<Preference>("REMOVE_ADS")!!.performClick()
        assertEquals(activity.getString(R.string.remove_ads_offer), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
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
    fun ratingPromptIsShownFromTheFourthStart() {
        repeat(3) { start() }
        assertTrue(ShadowDialog.getShownDialogs().filterIsInstance<d.d.a.a>().isEmpty())
        start()
        assertTrue(ShadowDialog.getShownDialogs().filterIsInstance<d.d.a.a>().single().isShowing)
    }

    @Test
    fun editedScreenshotIsListed() {
        Robolectric.setupContentProvider(ImageStore::class.java, MediaStore.AUTHORITY)
        ImageStore.rows.clear()
        ImageStore.rows += arrayOf<Any>(3, "shot.jpg", 1_600_000_000, 3)
        ImageStore.bytesOf(3).writeBytes(byteArrayOf(1, 2, 3))
        ShadowSettings.setCanDrawOverlays(true)
        val activity = start()
        val page = activity.fragmentAdapter!!.fragmentCache[1] as FragmentImage
        val list = page.findViewById<RecyclerView>(R.id.rv_list_of_screenshot)
        list.await(1)

        page.onScreenshot((list.adapter as ScreenshotAdapter).screenshots[0])
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(18, started.requestCode)
        val editor = Robolectric.buildActivity(EditImageActivity::class.java, started.intent).setup().get()
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).resultIntent)
        // on Q and later the edited copy goes from the cache into MediaStore's images, and the list shows it
        list.await(2)
        val edited = ImageStore.rows.single { it[0] != 3 }
        assertEquals(File(started.intent.getStringExtra("output_path")!!).name, edited[1])
        assertArrayEquals(byteArrayOf(1, 2, 3), ImageStore.bytesOf(edited[0]).readBytes())
    }
}
