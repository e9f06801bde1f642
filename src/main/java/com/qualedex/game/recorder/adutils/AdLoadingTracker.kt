package com.qualedex.game.recorder.adutils

import android.app.Activity
import events.BufferEvent
import org.greenrobot.eventbus.EventBus

// Tells the screen under an app-open ad that the ad is over (dismissed, failed or none to show), so its start-up cover can go.
class AdLoadingTracker(activity: Activity) : OpenAdsManager.AdCallback {
    override fun onAdDismissed() = EventBus.getDefault().post(BufferEvent())

    override fun onAdFailed() = onAdDismissed()
}
