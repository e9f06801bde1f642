// Stand-in for the app's rating-dialog library (real name unknown, so the code's names stay): a plain dialog with a rating bar,
// shown from the start whose count (kept in its own preferences file) reaches the builder's session count.
package d.d.a

import android.app.Dialog
import android.content.Context
import android.widget.RatingBar

class a(context: Context, private val builder: a_2) : Dialog(context) {
    private val starts = context.getSharedPreferences("rating_dialog", Context.MODE_PRIVATE).let {
        (it.getInt("starts", 0) + 1).also { count -> it.edit().putInt("starts", count).apply() }
    }

    init {
        setTitle("Rate this app")
        setContentView(RatingBar(context).apply { stepSize = 1f })
    }

    override fun show() {
        if (starts >= builder.session) super.show()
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
