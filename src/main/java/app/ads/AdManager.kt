/*
 * Holds the one interstitial ad shared app-wide, and a Runnable that calls MainActivity.adsLoaded
 * with a fresh BufferEvent when it runs.
 */
package app.ads

import com.google.android.gms.ads.InterstitialAd
import com.qualedex.game.recorder.MainActivity
import events.BufferEvent

object AdManager {
    /**
     * JvmField makes this a plain static field for Java callers. It is null while no ad is held.
     */
    @JvmField
    var interstitialAd: InterstitialAd? = null
}

// Drops the start-up cover once its time is up.
class BufferViewHider(private val activity: MainActivity) : Runnable {
    override fun run() = activity.adsLoaded(BufferEvent())
}
