// Stand-in for Google Mobile Ads (play-services-ads), not served here: there is no ad server, so no ad ever loads.
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

class AdSize(val width: Int, val height: Int) {
    fun getHeightInPixels(context: Context) = (height * context.resources.displayMetrics.density).toInt()

    companion object {
        // An anchored adaptive banner is 15% of the screen height, between 50 and 90 dp.
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize {
            val metrics = context.resources.displayMetrics
            return AdSize(width, (metrics.heightPixels / metrics.density * 0.15f).toInt().coerceIn(50, 90))
        }
    }
}

// Requests carry nothing the stand-in could use: there is no server to send them to.
class AdRequest private constructor() {
    class Builder {
        fun addNetworkExtrasBundle(adapterClass: Class<*>, networkExtras: Bundle) = this
        fun build() = AdRequest()
    }
}

class RequestConfiguration private constructor() {
    class Builder {
        fun setTestDeviceIds(ids: List<String>) = this
        fun build() = RequestConfiguration()
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class AdListener {
    open fun onAdClicked() {}
}

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

object MobileAds {
    private var status: InitializationStatus? = null

    /**
     * Ignored, so test device ids have no effect; the SDK applies them to the ad requests that
     * follow.
     */
    fun setRequestConfiguration(requestConfiguration: RequestConfiguration) {}

    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        val done = status ?: InitializationStatus().also { status = it }
        Handler(Looper.getMainLooper()).post { listener.onInitializationComplete(done) }
    }

    fun getInitializationStatus() = status ?: throw IllegalStateException("MobileAds.initialize() must be called first")

    // No mediation adapters are bundled, so there is nothing to leave uninitialised.
    fun disableMediationAdapterInitialization(context: Context) {}
}

// A banner; nothing loads into it, so it stays empty.
class AdView(context: Context) : FrameLayout(context) {
    /**
     * May be set any number of times here, while the SDK's AdView throws if its ad unit id is set
     * twice.
     */
    lateinit var adUnitId: String
    lateinit var adSize: AdSize
    var adListener: AdListener? = null

    fun resume() {}
    fun pause() {}
    fun destroy() = removeAllViews()
}

// The legacy interstitial; nothing loads it, so it is never loaded and show() has nothing to show.
class InterstitialAd(context: Context) {
    lateinit var adUnitId: String
    var adListener: AdListener? = null
    val isLoaded = false
    val isLoading = false

    fun show() {}
}
