package app.ads

import android.view.View
import android.widget.FrameLayout
import app.files.ops.makeInvisible
import com.google.android.gms.ads.InterstitialAd
import com.qualedex.game.recorder.MainActivity
import com.qualedex.game.recorder.R

object AdManager {
    @JvmField
    var interstitialAd: InterstitialAd? = null
}

// Drops the start-up cover once its time is up.
class BufferViewHider(private val activity: MainActivity) : Runnable {
    override fun run() {
        val bufferView = activity.findViewById<FrameLayout>(R.id.buffer_view)
        if (bufferView != null && bufferView.visibility == View.VISIBLE)
            bufferView.makeInvisible()
    }
}
