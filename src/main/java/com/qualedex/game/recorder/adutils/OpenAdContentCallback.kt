package com.qualedex.game.recorder.adutils

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import utils.setOpenAdsCount

// After an app-open ad the next one is loaded; a shown ad also restarts the foreground count.
class OpenAdContentCallback(
    private val loader: OpenAdsManager.AppOpenAdLoader,
    private val tracker: AdLoadingTracker,
    private val activity: Activity,
    private val app: OpenAdsManager,
) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        setOpenAdsCount(app, OpenAdsManager.INITIAL_COUNT)
        loader.ad = null
        loader.showing = false
        loader.loadAd(activity)
        tracker.onAdDismissed()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        loader.ad = null
        loader.showing = false
        loader.loadAd(activity)
        tracker.onAdFailed()
    }
}
