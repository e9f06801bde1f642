/*
 * Lists the app's saved screenshots in a grid and opens a tapped one in an image editor. On Q and
 * later the list comes from a MediaStore query limited to images owned by this package; on older
 * versions it comes from scanning the configured screenshot folder. setupAdapter loads the list on
 * a background coroutine, then posts to the main looper to toggle the spinner and placeholder and
 * either refresh the existing adapter or build a new one. Reloads happen on attach, on EventBus
 * PauseEvent and StartEvent, on onNoScreenshot, and in updateState when the folder preference
 * differs from lastScreenshotDir.
 */
package com.qualedex.game.recorder.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.GridLayoutManager
import com.qualedex.game.recorder.R
import com.qualedex.game.recorder.ui.view.CustomRecyclerView
import com.qualedex.game.recorder.ui.view.CustomScroller
import app.data.callback.ScreenshotCallback
import app.data.model.PauseEvent
import app.data.model.Screenshot
import app.data.model.StartEvent
import app.filepicker.adapter.ScreenshotAdapter
import app.files.ops.PreferenceStore
import app.files.ops.getImageContentUri as getImageUri
import app.files.ops.getIntColumn
import app.files.ops.getStringColumn
import app.files.ops.getTimestampFileName
import app.files.ops.isQAbove as isQOrLater
import app.files.ops.setVisibleIf
import app.files.ops.showToast as showToastMessage
import app.ui.records.BaseRelativeLayout
import app.ui.records.ScreenshotScrollHandler
import iamutkarshtiwari.github.io.ananas.editimage.EditImageActivity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class FragmentImage(
    context: Context, attributeSet: AttributeSet
) : BaseRelativeLayout(context, attributeSet), ScreenshotCallback {

    companion object {
        // Called by the Java ScreenshotScrollHandler.
        @JvmStatic fun screenshotsAdapterOf(fragment: FragmentImage) = fragment.getScreenshotsAdapter()
    }

    /**
     * Stays empty until the first attach; updateState treats empty as having no baseline and skips
     * the reload.
     */
    private var lastScreenshotDir: String = ""


    /**
     * Yields an empty list when listFiles returns null, which it does for a missing folder or one
     * that is not a directory.
     */
    private fun getLegacyScreenshots(): ArrayList<Screenshot> {
        val screenshots = ArrayList<Screenshot>()


        val screenshotDir = PreferenceStore.getSaveScreenShotFolder(context)

        File(screenshotDir).listFiles()?.also { folderFiles ->

            val screenshotFiles = ArrayList<File>()

            // keep image files only
            folderFiles.forEach { screenshotFile ->
                if (arrayOf(".png", ".jpg").any {
                        // Suffix match ignores case, so "A.JPG" is kept while "a.jpeg" is not.
                        screenshotFile.absolutePath.endsWith(it, true)
                    }) {
                    screenshotFiles.add(screenshotFile)
                }
            }

            // The id is the File hash, the time is in seconds (lastModified milliseconds / 1000),
            // and the length is truncated to Int.
            screenshotFiles.forEach { imgFile ->

                val screenshot = Screenshot(
                    imgFile.hashCode(),

                    imgFile.name,

                    imgFile.absolutePath,

                    (imgFile.lastModified() / 1000).toInt(),

                    imgFile.length().toInt()
                )

                screenshots.add(screenshot)
            }

            // sort by timestamp
            // desc order
            if (screenshots.size > 1) {
                // Newest first; lists with zero or one item need no sort.
                screenshots.sortWith(DateDescComparator())
            }

        }

        return screenshots
    }

    /**
     * VOLUME_EXTERNAL_PRIMARY and OWNER_PACKAGE_NAME need Q, so the lint check is suppressed and
     * getScreenshotList calls this only on Q or later.
     */
    @SuppressLint("InlinedApi")
    private fun getMediaStoreScreenshots(): ArrayList<Screenshot> {
        val images = ArrayList<Screenshot>()


        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.SIZE
        )

        // querying for external images only like screenshots, photos
        val externalUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        // Filters to rows whose owner package equals this app's package name, given as the bound
        // argument.
        val selection = MediaStore.Images.Media.OWNER_PACKAGE_NAME + " = ?"
        // fetching screenshots only
        val selectionArgs = arrayOf(context.packageName)
        val sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC"
        // A null cursor leaves the result empty.
        val query = context.contentResolver.query(
            externalUri, projection, selection, selectionArgs, sortOrder
        )

        query?.also {
            if (it.moveToFirst()) {
                do {
                    val id = it.getIntColumn(MediaStore.Images.Media._ID)
                    val title = it.getStringColumn(MediaStore.Images.Media.DISPLAY_NAME)
                    val timestamp = it.getIntColumn(MediaStore.Images.Media.DATE_ADDED)
                    var size = it.getIntColumn(MediaStore.Images.Media.SIZE)


                    // The content URI string, not a file path, becomes the Screenshot path, and
                    // onScreenshot later passes it to the editor as source_path.
                    val uri = getImageUri(id.toLong())

                    // the size column may be empty, read it from the stream instead
                    if (size == 0) {
                        // available() is only an estimate of the stream length; if opening or
                        // reading fails, the size stays 0.
                        try {
                            val possibleEmptySizeImgUri = getImageUri(id.toLong())
                            context.contentResolver.openInputStream(possibleEmptySizeImgUri)?.use { inp ->
                                size = inp.available()
                            }
                        } catch (e: Exception) {
                            size = 0
                        }
                    }

                    images.add(Screenshot(id, title, uri.toString(), timestamp, size))
                } while (it.moveToNext())
            }
        }
        // Closed after the loop; this step is skipped when the query returned null.
        query?.close()

        return images
    }

    private fun getScreenshotList() = isQOrLater().let { isQ ->
        if (isQ) {
            getMediaStoreScreenshots()
        } else {
            getLegacyScreenshots()
        }
    }

    /**
     * Null when the list has no adapter yet or its adapter is not a ScreenshotAdapter; the
     * companion exposes this to the scroll handler.
     */
    private fun getScreenshotsAdapter() =
        findViewById<CustomRecyclerView>(R.id.rv_list_of_screenshot).adapter as? ScreenshotAdapter

    /**
     * The spinner is shown on the calling thread, the query runs on GlobalScope, and all view work
     * is posted back to the main looper. isForced true bypasses reuse and builds a new adapter;
     * every caller shown passes false.
     */
    private fun setupAdapter(isForced: Boolean) {
        findViewById<ContentLoadingProgressBar>(R.id.clp_loading_screenshots).show()

        GlobalScope.launch {

            val allScreenshots = getScreenshotList()

            Handler(Looper.getMainLooper()).post {

                findViewById<ContentLoadingProgressBar>(R.id.clp_loading_screenshots).hide()

                // The placeholder text is shown only when the loaded list is empty.
                findViewById<TextView>(R.id.tv_screenshots_place_holder).setVisibleIf(
                    allScreenshots.isNullOrEmpty()
                )

                // a forced refresh builds a new adapter
                getScreenshotsAdapter()?.takeIf { !isForced }?.also { adapter ->
                    if (allScreenshots.hashCode() != adapter.screenshots.hashCode()) {
                        adapter.screenshots = allScreenshots
                        adapter.notifyDataSetChanged()
                        // Any open action mode is ended because the list it was started on has
                        // just been replaced.
                        adapter.finishActionMode()
                    }

                    // Runs even when the data was unchanged.
                    adapter.scroller?.refresh()

                } ?: run {
                    (context as? AppCompatActivity)?.also { activity ->

                        ScreenshotAdapter(
                            activity,

                            allScreenshots,

                            this@FragmentImage,

                            findViewById(R.id.rv_list_of_screenshot),

                            findViewById(R.id.screenshots_odadingscroller)
                        )

                            {  screenshot->   onScreenshot(screenshot as Screenshot) }.also { newAdapter ->

                                val point = Point()
                                // Real display size picks the column count: x <= y (portrait or
                                // square, e.g. 1080x2340) gives 2 columns, while 2340x1080 gives
                                // 4.
                                newAdapter.activity.windowManager.defaultDisplay.getRealSize(point)

                                findViewById<CustomRecyclerView>(R.id.rv_list_of_screenshot)

                                    .layoutManager = if (point.x <= point.y) {

                                    GridLayoutManager(newAdapter.activity, 2, GridLayoutManager.VERTICAL, false)

                                } else {

                                    GridLayoutManager(newAdapter.activity, 4, GridLayoutManager.VERTICAL, false)
                                }

                                findViewById<CustomRecyclerView>(R.id.rv_list_of_screenshot)

                                    .adapter = newAdapter
                            }
                    }
                }
            }
        }
    }

    /**
     * Treats the callback as a plain reload that reuses the current adapter.
     */
    override fun onNoScreenshot() {
        setupAdapter(false)
    }

    /**
     * The output path is a new timestamp-named .jpg file, placed in cacheDir on Q and later or in
     * the screenshot folder otherwise. The folder is created if missing; when creation fails, a
     * toast is shown and the editor is not opened.
     */
    override fun onScreenshot(image: Screenshot) {
        var outputFile: Any

        val isQOrLater = isQOrLater()

        if (isQOrLater) {

            outputFile = context.cacheDir

        } else {
            val screenshotDir = File(PreferenceStore.getSaveScreenShotFolder(context))

            if (!screenshotDir.exists() && !screenshotDir.mkdirs()) {
                context.showToastMessage(context.getString(R.string.cannot_edit_screenshot))
                return
            }

            outputFile = screenshotDir.absolutePath
        }

        // Starts as a directory (a File or a String) and becomes a String path such as
        // "<dir>/<timestamp>.jpg".
        outputFile = "$outputFile/${getTimestampFileName()}.jpg"

        val input = image.path


        // All six editor features are enabled through boolean extras.
        val i = Intent(context, EditImageActivity::class.java)
        val addTextFunc = true
        val paintFunc = true
        val rotateFunc = true
        val cropFunc = true
        val brightnessFunc = true
        val saturationFunc = true

        i.putExtra("add_text_feature", addTextFunc)
        i.putExtra("paint_feature", paintFunc)
        i.putExtra("rotate_feature", rotateFunc)
        i.putExtra("crop_feature", cropFunc)
        i.putExtra("brightness_feature", brightnessFunc)
        i.putExtra("saturation_feature", saturationFunc)


        // A null or blank source path throws instead of launching the editor.
        if (input.isNullOrBlank()) {
            throw Exception("Output image path required. Use withOutputPath(path) to provide the output image path.")
        } else {
            i.putExtra("source_path", input)
        }

        if (outputFile.isBlank()) {
            throw Exception("Output image path required. Use withOutputPath(path) to provide the output image path.")
        } else {
            i.putExtra("output_path", outputFile)
        }


        // The cast throws if the view's context is not an AppCompatActivity; the editor result
        // returns to that activity under request code 18.
        EditImageActivity.start(context as AppCompatActivity, i, 18)
    }


    override fun setupViews() {

    }

    /**
     * Reloads only when a baseline exists and the preference has changed: "" then "/a" does not
     * reload, while "/a" then "/b" does. The baseline is updated in both cases.
     */
    override fun updateState() {
        if (lastScreenshotDir.isNotEmpty() && PreferenceStore.getSaveScreenShotFolder(context) != lastScreenshotDir) {
            setupAdapter(false)
        }

        lastScreenshotDir = PreferenceStore.getSaveScreenShotFolder(context)
    }

    /**
     * Registering with EventBus here is what lets the two subscriber methods below receive events.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        EventBus.getDefault().register(this)

        setupAdapter(false)

        // Resets the scroller to the top before binding it to the grid with a
        // ScreenshotScrollHandler for this view.
        findViewById<CustomScroller>(R.id.screenshots_odadingscroller).setScrollToY(0)
        findViewById<CustomScroller>(R.id.screenshots_odadingscroller).bindRecyclerView(
            findViewById(R.id.rv_list_of_screenshot), handler = ScreenshotScrollHandler(
                this
            )
        )

        // Records the baseline that updateState compares against.
        lastScreenshotDir = PreferenceStore.getSaveScreenShotFolder(context)
    }

    /**
     * Delivered on the main thread; reloads the list whenever a PauseEvent is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshList(event: PauseEvent) {
        setupAdapter(false)
    }

    /**
     * Reloads on StartEvent so that new captures appear.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun screenshotCompleted(event: StartEvent) {
        setupAdapter(false)
    }


    /**
     * Compares t1 against t0 to reverse the order: times 100 and 300 sort as 300, then 100.
     */
    internal class DateDescComparator : Comparator<Screenshot> {
        override fun compare(t0: Screenshot, t1: Screenshot): Int {
            return (t1.time.compareTo(t0.time))
        }
    }

}
