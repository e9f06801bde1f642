package com.qualedex.game.recorder

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.filepicker.list.MessageDialog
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
            MessageDialog(this, "", 0, 0, 0, ConfirmDeleteAction(this, path), 30)
        }
    }
}
