// Stand-in for the app's rating-dialog library (real name unknown, so the code's names stay): a plain dialog with a rating bar.
package d.d.a

import android.app.Dialog
import android.content.Context
import android.widget.RatingBar

class a(context: Context, builder: a_2) : Dialog(context) {
    init {
        setTitle("Rate this app")
        setContentView(RatingBar(context).apply { stepSize = 1f })
    }

    class a_2(@JvmField val context: Context) {
        @JvmField var threshold = 0f
        @JvmField var session = 0
        @JvmField var formListener: b? = null
    }

    fun interface b {
        fun a(feedback: String)
    }
}
