package com.qualedex.game.recorder

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.recorder.ui.ConfirmDeleteAction
import com.bumptech.glide.Glide

/**
 * Popup after a capture: shows the saved video or screenshot ("path": a file path, or a content
 * URI from Q on) and offers to delete it.
 */
class NotificationActivity : AppCompatActivity() {

    @JvmField
    var isVideo = false
    private var path = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        path = intent.getStringExtra("path").toString()
        isVideo = intent.getBooleanExtra("is_video", false)
        Glide.with(this).load(path).fitCenter().into(findViewById<ImageView>(R.id.iv_preview))
        findViewById<View>(R.id.btn_delete).setOnClickListener {
            AlertDialog.Builder(this)
                .setMessage(R.string.confirm_delete)
                .setPositiveButton(R.string.yes) { _, _ -> ConfirmDeleteAction(this, path).invoke() }
                .setNegativeButton(R.string.no, null)
                .show()
        }
    }
}
