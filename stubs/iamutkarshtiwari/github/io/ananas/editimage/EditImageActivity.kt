// Stand-in for the ananas image editor, not served here: its editing UI is not rebuilt; it writes the source image to
// output_path unchanged and returns RESULT_OK.
package iamutkarshtiwari.github.io.ananas.editimage

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import java.io.File
import java.io.FileInputStream

class EditImageActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source = intent.getStringExtra("source_path")!!
        val output = intent.getStringExtra("output_path")!!
        val input = if (source.contains("://")) contentResolver.openInputStream(Uri.parse(source))!! else FileInputStream(source)
        input.use { i -> File(output).outputStream().use { i.copyTo(it) } }
        setResult(RESULT_OK, Intent().putExtra("output_path", output))
        finish()
    }

    companion object {
        fun start(activity: Activity, intent: Intent, requestCode: Int) = activity.startActivityForResult(intent, requestCode)
    }
}
