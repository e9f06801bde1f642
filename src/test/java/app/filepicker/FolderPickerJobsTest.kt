/*
 * Drives the save-folder picker as a user would: openPicker seeds the save folder, starts
 * MainActivity and clicks the SAVE_FOLDER preference, then each test works the dialog's list,
 * breadcrumbs and buttons. The list fills on a background thread, so each change of folder is
 * followed by await, which idles the main looper until the expected row count appears. The stored
 * recordings folder is where browsing starts and what OK or a new folder writes back.
 */
package app.filepicker

import android.Manifest
import android.content.DialogInterface
import android.os.Build
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import app.files.ops.PreferenceStore
import com.qualedex.game.recorder.MainActivity
import com.qualedex.game.recorder.R
import com.qualedex.game.recorder.service.DeviceToast
import com.qualedex.game.recorder.ui.view.Odading
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

// The settings' save-folder picker, a pre-Q option; toasts get the message view a device gives.
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceToast::class])
class FolderPickerJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so it is read inside the test and then kept: after OK stores the Clips folder, save
     * still names the original folder that the assertions build on.
     */
    private val save by lazy { File(PreferenceStore.getSaveRecordingsFolder(app)) }
    /**
     * Captured when the test instance is made, before preQ changes it, so restore puts back the
     * runner's real value.
     */
    private val sdk = Build.VERSION.SDK_INT

    @Before fun preQ() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)

    @After fun restore() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)

    /**
     * Advances the main looper 10 ms, running whatever background work has posted to it by then.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))

    /** Opens the picker from the settings, over a save folder holding Clips/Old and a recording. */
    private fun openPicker(): AlertDialog {
        // The save folder then lists two entries, Clips and a.mp4, and Clips lists one, Old; the
        // await counts below rest on this.
        File(save, "Clips/Old").mkdirs()
        File(save, "a.mp4").writeText("video")
        // Overlay and storage permission are both granted before the activity is built.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val settings = main.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
        settings.findPreference<Preference>("SAVE_FOLDER")!!.performClick()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun pickerBrowsesFromTheSaveFolderAndOkStoresTheFolder() {
        val picker = openPicker()
        val list = picker.findViewById<RecyclerView>(R.id.rv_filepicker)!!.await(2)
        val crumbs = picker.findViewById<Odading>(R.id.odading_filepicker)!!
        // Browsing starts at the save folder, and crumb paths end in a slash.
        assertEquals("$save/", crumbs.lastItem.filePath)

        // Row 0 is Clips, as the next crumb shows, and opening it leaves one row, Old.
        list.getChildAt(0).performClick()
        list.await(1)
        assertEquals("$save/Clips/", crumbs.lastItem.filePath)
        // The crumb before the last is the save folder, so this goes back up to its two rows
        // before entering Clips again.
        crumbs.getChildAt(crumbs.childCount - 2).performClick()
        list.await(2).getChildAt(0).performClick()
        list.await(1)

        // OK stores the folder being browsed, without the crumb's trailing slash, and closes the
        // picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(picker.isShowing)
        assertEquals("$save/Clips", PreferenceStore.getSaveRecordingsFolder(app))
    }

    @Test
    fun createFolderRefusesBadNamesAndReturnsTheNewFolder() {
        val picker = openPicker()
        picker.findViewById<RecyclerView>(R.id.rv_filepicker)!!.await(2)
        picker.findViewById<View>(R.id.bt_create_folder)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val name = dialog.findViewById<EditText>(R.id.et_folder_name)!!
        // Each refused name shows its own toast and leaves the dialog open for another try: an
        // empty name, one with a colon, and the name of the existing Clips folder.
        for ((typed, message) in listOf("" to R.string.please_enter_a_name, "a:b" to R.string.invalid_name, "Clips" to R.string.taken_name)) {
            name.setText(typed)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast())
            assertTrue(dialog.isShowing)
        }
        // The refused names made nothing on disk.
        assertEquals(setOf("Clips", "a.mp4"), save.list()!!.toSet())

        name.setText("New")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // A good name makes the folder, closes both dialogs and stores it as the save folder at
        // once.
        assertTrue(File(save, "New").isDirectory)
        assertFalse(dialog.isShowing || picker.isShowing)
        assertEquals("$save/New", PreferenceStore.getSaveRecordingsFolder(app))
    }

    @Test
    fun firstBreadcrumbOpensTheStorageChooser() {
        val picker = openPicker()
        picker.findViewById<RecyclerView>(R.id.rv_filepicker)!!.await(2)
        val crumbs = picker.findViewById<Odading>(R.id.odading_filepicker)!!
        crumbs.getChildAt(0).performClick()
        val chooser = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(R.id.rb_internal, chooser.findViewById<RadioGroup>(R.id.rg_storage)!!.checkedRadioButtonId)
        chooser.findViewById<View>(R.id.rb_root)!!.performClick()
        assertFalse(chooser.isShowing)
        // Picking root closes the chooser, and the picker then lists / from a background thread,
        // so this polls up to 500 times, 20 ms apart, before checking.
        repeat(500) { if (crumbs.lastItem.filePath != "/") { Thread.sleep(20); idle() } }
        assertEquals("/", crumbs.lastItem.filePath)
    }
}
