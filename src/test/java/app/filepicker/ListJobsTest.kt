/*
 * Runs the records and screenshots tabs of MainActivity through the selection action mode: long
 * press and drag selection, select all, delete, rename, open with and share. Recordings are real
 * files in the save folder with set modification times. Screenshots come from ImageStore,
 * registered under the MediaStore authority, whose static rows hold the device's images. Lists
 * fill and change on background threads that post to the main looper, so await and waitFor poll
 * while idling the looper, and each assertion comes only once the expected state appears.
 */
package app.filepicker

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.filepicker.adapter.SelectableAdapter
import app.files.ops.PreferenceStore
import app.files.ops.adjustAlpha
import app.files.ops.getTextColor
import com.qualedex.game.recorder.MainActivity
import com.qualedex.game.recorder.R
import com.qualedex.game.recorder.service.DeviceToast
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** The host's image store as a device answers it: the rows a test or the app puts in, less the ones deleted; a row's bytes in a file named after its id. */
class ImageStore : ContentProvider() {
    /**
     * Shared by every instance and test, so a test clears it before filling it; bytesOf maps an id
     * such as 102 to the cache file row102.
     */
    companion object { val rows = ArrayList<Array<Any>>(); fun bytesOf(id: Any) = File(RuntimeEnvironment.getApplication().cacheDir, "row$id") }
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(projection).apply { if ("images" in uri.pathSegments) rows.forEach { addRow(it) } }
    /**
     * Taking the rows lock here lets a test stall a delete by holding the same lock. A row goes
     * only when the selection is exactly _id = ? and its id, as text, equals the first argument;
     * the count removed is returned, 0 when nothing matched.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int = synchronized(rows) {
        val gone = rows.filter { selection == "_id = ?" && it[0].toString() == args!![0] }
        rows.removeAll(gone)
        return gone.size
    }
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Ids start 100 above the row count, so with two rows the new one gets 102; the row holds
        // the id, the display name, the time in seconds and 0.
        val id = rows.size + 100
        rows += arrayOf<Any>(id, values!!.getAsString(MediaStore.MediaColumns.DISPLAY_NAME), System.currentTimeMillis() / 1000, 0)
        return ContentUris.withAppendedId(uri, id.toLong())
    }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(bytesOf(uri.lastPathSegment!!).apply { createNewFile() }, ParcelFileDescriptor.parseMode(mode))
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/** Waits for a list, read on a background thread and handed to the main looper, to hold count rows; then lays it out on a 1080x1920 screen. */
fun RecyclerView.await(count: Int): RecyclerView {
    // Up to 500 tries, each sleeping 20 ms for the background thread and running 10 ms of main
    // looper, before the count is asserted.
    repeat(500) { if (adapter?.itemCount != count) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) } }
    assertEquals(count, adapter?.itemCount)
    // RecyclerView makes child views only on layout, so without this getChildAt would find no rows
    // to click.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    return this
}

// toasts get the message view a device gives a target-SDK-29 app
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceToast::class])
class ListJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read on every access, so it follows any change to the stored folder.
     */
    private val folder get() = File(PreferenceStore.getSaveRecordingsFolder(app))
    private lateinit var page: View

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))

    private fun waitFor(done: () -> Boolean) {
        // Same polling as await; the final assert fails the test if the condition never held.
        repeat(500) { if (!done()) { Thread.sleep(20); idle() } }
        assertTrue(done())
    }

    private fun preQ(test: () -> Unit) {
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        // Restored in finally, so a failing test still leaves the real SDK_INT for the next one.
        try { test() } finally { ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk) }
    }

    private fun startMain(): MainActivity {
        ShadowSettings.setCanDrawOverlays(true)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** The records tab over the given files of the save folder, listed newest first as named. */
    private fun records(vararg names: String): RecyclerView {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        folder.mkdirs()
        // Earlier names get later times: with three names a gets 3,000,000, b 2,000,000 and c
        // 1,000,000 ms, so the list shows them in the order given, each 10 bytes long.
        names.forEachIndexed { i, name -> File(folder, name).apply { writeBytes(ByteArray(10)); setLastModified(1_000_000L * (names.size - i)) } }
        // Page 0 of the fragment cache is the records tab; page 1 holds screenshots.
        page = startMain().fragmentAdapter!!.fragmentCache[0]
        return page.findViewById<RecyclerView>(R.id.rv_list_of_recording).await(names.size)
    }

    /**
     * Non-null only while a selection is active; the !! fails the test otherwise.
     */
    private val RecyclerView.mode get() = (adapter as SelectableAdapter).actionMode!!

    /**
     * Row titles show the name without its extension, so b.mp4 reads b.
     */
    private fun RecyclerView.title(i: Int) = getChildAt(i).findViewById<TextView>(R.id.tv_title_record).text.toString()

    private fun RecyclerView.act(id: Int) = mode.menu.performIdentifierAction(id, 0)

    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun longPressStartsTheSelectionThatTapsAndSelectAllExtend() = preQ {
        val list = records("a.mp4", "b.mp4", "c.mp4")
        list.getChildAt(0).performLongClick()
        assertEquals("1 / 3", list.mode.title)
        // Rename and open with show only while exactly one row is selected, as the next check with
        // two rows confirms.
        assertTrue(list.mode.menu.findItem(R.id.item_rename).isVisible && list.mode.menu.findItem(R.id.item_open_with).isVisible)

        list.getChildAt(1).performClick()
        assertEquals("2 / 3", list.mode.title)
        assertFalse(list.mode.menu.findItem(R.id.item_rename).isVisible || list.mode.menu.findItem(R.id.item_open_with).isVisible)

        list.act(R.id.item_select_all)
        assertEquals("3 / 3", list.mode.title)
        // Laying the list out again rebinds the rows so their frames show the selection.
        list.await(3)
        assertTrue((0..2).all { list.getChildAt(it).findViewById<View>(R.id.recording_frame).isSelected })
    }

    @Test
    fun dragAfterTheLongPressSelectsTheRowsPassedOver() = preQ {
        val list = records("a.mp4", "b.mp4", "c.mp4")
        // Long-presses row from, then moves the pointer 10 px inside each listed row, checking the
        // title after each move; the up event ends the drag, and the selection of all three rows
        // is returned.
        fun drag(from: Int, vararg over: Pair<Int, String>): List<Boolean> {
            list.getChildAt(from).performLongClick()
            for ((row, title) in over) {
                val view = list.getChildAt(row)
                list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, view.x + 10, view.y + 10, 0))
                assertEquals(title, list.mode.title)
            }
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
            return (0..2).map { list.await(3).getChildAt(it).findViewById<View>(R.id.recording_frame).isSelected }
        }
        // Dragging down from row 0 to row 2 selects all three; moving back to row 1 drops row 2
        // again.
        assertEquals(listOf(true, true, false), drag(0, 2 to "3 / 3", 1 to "2 / 3"))

        // upward: from row 2 to row 0 and back to row 1 leaves row 0 deselected
        list.mode.finish()
        // A second of main looper lets the finished mode clear the selection before the next drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        list.await(3)
        assertEquals(listOf(false, true, true), drag(2, 0 to "3 / 3", 1 to "2 / 3"))
    }

    @Test
    fun deleteRemovesConfirmedRecordingsFromDiskAndListThenShowsThePlaceholder() = preQ {
        val list = records("a.mp4", "b.mp4", "c.mp4")
        list.getChildAt(0).performLongClick()
        list.act(R.id.item_delete)
        // The message quotes the single selected file's full name.
        assertEquals("Are you sure you want to delete \"a.mp4\"?", (ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message)).text.toString())
        confirm()
        // The file goes on a background thread, so the test waits for it and then for the list to
        // be led by b.
        waitFor { !File(folder, "a.mp4").exists() }
        waitFor { list.await(2).title(0) == "b" }

        list.getChildAt(0).performLongClick()
        list.act(R.id.item_select_all)
        list.act(R.id.item_delete)
        confirm()
        // Once both remaining rows are deleted the folder is empty, the list has no rows and the
        // placeholder shows.
        waitFor { folder.list()!!.isEmpty() }
        list.await(0)
        waitFor { page.findViewById<View>(R.id.tv_records_place_holder).visibility == View.VISIBLE }
    }

    @Test
    fun deleteRemovesConfirmedScreenshotsFromTheMediaStore() {
        Robolectric.setupContentProvider(ImageStore::class.java, MediaStore.AUTHORITY)
        ImageStore.rows.clear()
        // a.jpg has the later time and so is row 0, which makes id 3 the one deleted.
        ImageStore.rows += listOf(arrayOf<Any>(3, "a.jpg", 1_600_000_002, 4096), arrayOf<Any>(4, "b.jpg", 1_600_000_001, 4096))
        val list = startMain().fragmentAdapter!!.fragmentCache[1].findViewById<RecyclerView>(R.id.rv_list_of_screenshot).await(2)
        list.getChildAt(0).performLongClick()
        list.act(R.id.item_delete)
        confirm()
        // the confirmation starts the deletion, which waits for the store until the main looper is done
        synchronized(ImageStore.rows) { idle() }
        // the row is gone from the store, but the list's data changes only on the main looper
        repeat(500) { if (ImageStore.rows.size != 1) Thread.sleep(20) }
        // With the store already down to one row, this pause shows that the adapter keeps its two
        // items until the main looper runs.
        Thread.sleep(200)
        assertEquals(2, list.adapter!!.itemCount)
        // Running the looper lets the posted change through.
        list.await(1)
        assertEquals(listOf(4), ImageStore.rows.map { it[0] })
    }

    @Test
    fun renameRefusesEmptyAndInvalidNamesAndKeepsTheExtension() = preQ {
        val list = records("clip.mp4")
        list.getChildAt(0).performLongClick()
        list.act(R.id.item_rename)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val name = dialog.findViewById<EditText>(R.id.et_rename_recording)!!
        // The field starts with the name without its extension.
        assertEquals("clip", name.text.toString())
        assertEquals(adjustAlpha(getTextColor(app), 0.5f), name.currentHintTextColor)
        // A blank name counts as empty and a slash makes it invalid; each is refused with a toast
        // while the dialog stays open.
        for ((typed, message) in listOf(" " to R.string.please_enter_a_name, "a/b" to R.string.invalid_name)) {
            name.setText(typed)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast())
            assertTrue(dialog.isShowing)
        }

        name.setText("match")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The new name keeps the .mp4 extension, and the old file is gone.
        waitFor { File(folder, "match.mp4").exists() && !File(folder, "clip.mp4").exists() }
        waitFor { list.await(1).title(0) == "match" }
        assertFalse(dialog.isShowing)
    }

    @Test
    fun shareAndOpenWithCarryTheSelectedFiles() = preQ {
        val list = records("a.mp4", "b.mp4")
        val activity = (list.adapter as SelectableAdapter).activity
        // Both files as the app's FileProvider shares them, under the package name plus .provider.
        val uris = listOf("a.mp4", "b.mp4").map { FileProvider.getUriForFile(app, "${app.packageName}.provider", File(folder, it)) }
        list.getChildAt(0).performLongClick()
        list.act(R.id.item_open_with)
        // Open with starts a view intent for the single file, with its MIME type and only the read
        // grant.
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(uris[0], view.data)
        assertEquals("video/mp4", view.type)
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.flags)

        list.getChildAt(1).performClick()
        list.act(R.id.item_share)
        // Share starts a chooser whose EXTRA_INTENT is the send intent, carrying both URIs in list
        // order.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals("video/mp4", send.type)
        assertEquals(uris, send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM))
    }
}
