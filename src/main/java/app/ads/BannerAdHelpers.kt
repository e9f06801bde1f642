/*
 * Connects the consent SDK and the Mobile Ads SDK to BannerAd. A failed consent lookup falls back
 * through ConsentCallback to BannerAd.initAds, and a finished MobileAds initialization hands over
 * to BannerAd.loadAd. The click listeners store the current time, which isMinutesElapsed later
 * compares with now. ConsentManager holds one optional hook, which the billing code fires with
 * true.
 */
package app.ads

import android.app.Activity
import android.content.Context
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import kotlin.jvm.internal.Ref

interface ConsentCallback {
    fun notFound()
}

// Without a known consent the banner goes on with non-personalized ads.
class BannerConsentCallback(private val activity: Activity, private val banner: BannerAd) : ConsentCallback {
    override fun notFound() = banner.initAds(activity, false)
}

// Stores the status the consent SDK answers; a failed update lets ads start unless the timeout already did.
class ConsentUpdateListener(
    private val activity: Activity,
    private val hasFinished: Ref.BooleanRef,
    private val callback: ConsentCallback,
) : ConsentInfoUpdateListener {
    /**
     * The enum name is stored, for example PERSONALIZED, for readers of personalizedAdsSetting. No
     * ad loading starts from this path.
     */
    override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
        activity.personalizedAdsSetting = consentStatus.name
    }

    override fun onFailedToUpdateConsentInfo(reason: String) {
        // hasFinished is shared by reference, so a value set elsewhere after construction is seen
        // here when the failure arrives.
        if (!hasFinished.element) callback.notFound()
    }
}

object ConsentManager {
    /**
     * Null until something assigns it. Callers use ?.invoke, so an unset hook is skipped.
     */
    var onConsentChanged: ((Boolean) -> Unit)? = null
}

class MobileAdsInitListener(private val banner: BannerAd, private val request: AdRequest?) : OnInitializationCompleteListener {
    /**
     * request may be null and is passed on unchanged.
     */
    override fun onInitializationComplete(status: InitializationStatus) = BannerAd.loadAd(banner, banner.activity, request)
}

// A click starts the 15-minute pause of banners.
class BannerAdListener(banner: BannerAd, request: AdRequest, private val context: Context) : AdListener() {
    /**
     * Writes the current time to LAST_BANNER_CLICK through setLastBannerClick.
     */
    override fun onAdClicked() = setLastBannerClick(context, System.currentTimeMillis())
}

// A click starts the 15-minute pause of interstitials.
class InterstitialAdListener(request: AdRequest, private val context: Activity) : AdListener() {
    override fun onAdClicked() {
        context.lastInterstitialClick = System.currentTimeMillis()
    }
}
