package app.ads

import android.app.Activity
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import androidx.preference.PreferenceManager
import app.files.ops.isPro
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.appopen.AppOpenAd
import com.qualedex.game.recorder.MainActivity
import com.qualedex.game.recorder.R
import com.qualedex.game.recorder.adutils.OpenAdsManager
import java.time.Duration
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import utils.getOpenAdsCount

@RunWith(RobolectricTestRunner::class)
class AdsRulesTest {
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun minutesElapsed() {
        val now = System.currentTimeMillis()
        assertTrue(isMinutesElapsed(0, 15))
        assertTrue(isMinutesElapsed(now - 15 * 60_000, 15))
        assertFalse(isMinutesElapsed(now - 14 * 60_000, 15))
    }

    @Test
    fun appOpenAdKeepsToCountAndInterval() {
        val app = RuntimeEnvironment.getApplication() as OpenAdsManager
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("us")
        Robolectric.buildActivity(Activity::class.java).setup()
        val ad = object : AppOpenAd() {
            var shown = 0
            override fun show(activity: Activity) { shown++ }
        }
        app.onMoveToForeground()
        idle()
        // the ad server had no ad; one arrives now
        app.appOpenAdManager.ad = ad
        ReflectionHelpers.setField(app.appOpenAdManager, "loadedTime", System.currentTimeMillis())
        app.onMoveToBackground()
        app.onMoveToForeground()
        // count 2 reaches the cap of 3 less one, but 15 s have not passed since going to the background
        assertEquals(2, getOpenAdsCount(app))
        assertEquals(0, ad.shown)
        prefs.edit().putLong("OPEN_ADS_INTERVAL_PREF", 0).apply()
        app.onMoveToBackground()
        app.onMoveToForeground()
        assertEquals(1, ad.shown)
        ad.fullScreenContentCallback!!.onAdDismissedFullScreenContent()
        assertEquals(0, getOpenAdsCount(app))
        app.isPro = true
        app.onMoveToForeground()
        assertEquals(0, getOpenAdsCount(app))
    }

    @Test
    fun personalizedAdsSettingIsReadBack() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ConsentUpdateListener(first, Ref.BooleanRef(), BannerConsentCallback(first, first.bannerManager))
            .onConsentInfoUpdated(ConsentStatus.PERSONALIZED)
        assertEquals("PERSONALIZED", first.personalizedAdsSetting)
        // with a known consent the next start keeps its cover 1.5 s instead of 2.5 s
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(1600)
        assertEquals(View.INVISIBLE, next.findViewById<View>(R.id.buffer_view).visibility)
    }
}
