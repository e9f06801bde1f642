/*
 * Shows one image, passed as the "path" extra, in a zoomable PhotoView loaded through Glide, under
 * a transparent action bar and an edge-to-edge layout. Tapping the image flips the system bars,
 * and a system UI visibility listener keeps the `paused` flag and the action row in step with the
 * flags the window actually applies. Delete, after a confirmation dialog, returns the path to the
 * caller with RESULT_OK; the activity removes no file itself. Share sends the image to a chooser,
 * and edit starts an editor for a result that is passed straight back before the viewer closes.
 */
package com.qualedex.game.recorder

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import callbacks.ResultCallback
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import app.files.ops.getDocFile as getDocumentFile
import app.files.ops.isOnSDCard as isPathOnSdCard
import app.files.ops.isPiePlus
import app.files.ops.isRPlus
import app.files.ops.getUriFromPath

class ImageViewerActivity : AppCompatActivity(), ResultCallback {

    /**
     * True while the decor view reports SYSTEM_UI_FLAG_FULLSCREEN. Only the visibility listener
     * sets it, and the tap handler reads it to choose the next flags.
     */
    private var paused = false
    private var imagePath = ""
    companion object {
        const val DEFAULT_FLAGS = 0
    }
    override fun onResult(value: Any?) {
        value as Boolean
    }
    /**
     * The only request started here is the editor, with code 0. Neither code is checked, so even a
     * cancelled edit reaches the caller as RESULT_OK, with the editor's data when there is any,
     * and the viewer then closes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (data != null) {
            setResult(RESULT_OK, data)
        } else {
            setResult(RESULT_OK)
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_viewer)
        // The cutout mode field exists only from API 28. Short edges lets the image draw into a
        // cutout on the short sides of the screen.
        if (isPiePlus()) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        title = ""
        supportActionBar?.setBackgroundDrawable(
            ColorDrawable(
                resources
                    .getColor(R.color.transparent_navigation)
            )
        )
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // A missing extra gives the string "null", because toString on a null String? returns that
        // text rather than throwing.
        imagePath = intent.getStringExtra("path").toString()

        // These flags only lay the content out behind the status and navigation bars; the bars
        // stay visible until the first tap.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        // Below Android 11, an SD card path is loaded through its DocumentFile URI. If that lookup
        // returns null, the raw path string is used as on every other route.
        if (!isRPlus() && isPathOnSdCard(this, imagePath)) {
            val doc = getDocumentFile(this, imagePath)
            val request = Glide.with(this).load(doc?.uri ?: imagePath).fitCenter()
            request.into(findViewById<PhotoView>(R.id.image_view))
        } else {
            val request = Glide.with(this).load(imagePath).fitCenter()
            request.into(findViewById<PhotoView>(R.id.image_view))
        }
        findViewById<PhotoView>(R.id.image_view).setOnClickListener {
            // Toggles between full screen and the normal layout
            window.decorView.systemUiVisibility = if (paused) {
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            } else {
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
            }
        }
        val linearLayout = findViewById<LinearLayout>(R.id.ll_action)
        val navigationBarParams = linearLayout.layoutParams as ViewGroup.MarginLayoutParams
        // An identifier of 0 means the system dimen was not found, so the margin stays 0. Because
        // the layout draws behind the navigation bar, this margin lifts the action row above it;
        // for example, a 48dp bar at density 2.75 gives a 132px bottom margin.
        val navigationBarHeightResource =
            resources.getIdentifier("navigation_bar_height", "dimen", "android")
        val navigationBarHeight = if (navigationBarHeightResource > 0) {
            resources.getDimensionPixelSize(navigationBarHeightResource)
        } else {
            0
        }
        navigationBarParams.setMargins(0, 0, 0, navigationBarHeight)
        // The caller receives the path only after "yes"; "no" just closes the dialog.
        findViewById<ImageView>(R.id.bt_delete).setOnClickListener {
            AlertDialog.Builder(this)
                .setMessage(R.string.description_delete_image)
                .setPositiveButton(R.string.yes) { _, _ ->
                    setResult(RESULT_OK, Intent().putExtra("path", imagePath))
                    finish()
                }
                .setNegativeButton(R.string.no, null)
                .show()
        }

        findViewById<ImageView>(R.id.bt_share).setOnClickListener {
            val shareIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                // The path goes out as the app's other shares send it, and the stream is always declared as PNG.
                putExtra(Intent.EXTRA_STREAM, getUriFromPath(imagePath))
                type = "image/png"
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivity(Intent.createChooser(shareIntent, "Share picture via"))
        }
        findViewById<ImageView>(R.id.bt_edit).setOnClickListener {
            val editIntent: Intent = Intent().apply {
                action = Intent.ACTION_EDIT
                setDataAndType(getUriFromPath(imagePath), "image/*")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
            // Request code 0 comes back through onActivityResult, which ends this screen whatever
            // the editor returns.
            startActivityForResult(Intent.createChooser(editIntent, null), 0)
        }
        val decorView = window.decorView
        decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            paused = visibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0
            findViewById<LinearLayout>(R.id.ll_action).visibility = if (paused) View.GONE else View.VISIBLE
        }
    }
    /**
     * Only the up/home item is handled here, by closing the viewer; every other item goes to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var consumed = false
        if (item.itemId == android.R.id.home) {
            finish()
            consumed = true
        }
        return if (!consumed) {
            super.onOptionsItemSelected(item)
        } else {
            true
        }
    }
}
