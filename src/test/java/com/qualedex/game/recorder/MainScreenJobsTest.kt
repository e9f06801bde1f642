/*
 * Drives MainActivity, its three pages and the viewer activities in Robolectric against a fake
 * MediaStore. FakeMediaStore is registered under the MediaStore authority and answers only
 * owner-filtered queries, using rows that each test places in its shared map. The tests build
 * MainActivity, tap tabs, list items, buttons and preferences, then check the intents, service
 * commands, texts and stored values that result. Tests that need the older storage model set
 * Build.VERSION.SDK_INT to 28 and restore it in a finally block, because the static field outlives
 * the test.
 */
package com.qualedex.game.recorder

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.data.model.PauseEvent
import app.filepicker.await
import app.data.model.TimeEvent
import app.data.model.ToggleEvent
import app.files.ops.PreferenceStore
import androidx.core.content.FileProvider
import app.files.ops.getAdjustedPrimaryColor
import app.files.ops.getTextColor
import com.google.android.material.tabs.TabLayout
import com.qualedex.game.recorder.service.GameService
import com.qualedex.game.recorder.ui.fragment.FragmentImage
import com.qualedex.game.recorder.ui.fragment.RecordFragment
import com.qualedex.game.recorder.ui.fragment.SettingFragment
import iamutkarshtiwari.github.io.ananas.editimage.EditImageActivity
import java.io.File
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowVideoView
import org.robolectric.util.ReflectionHelpers

/** The host's MediaStore as a device would answer: the rows a test puts in, per media type. */
class FakeMediaStore : ContentProvider() {
    /**
     * Both fields are static, so they survive from one test to the next; each test that relies on
     * rows clears it before filling it, and owner keeps the package name from the last matching
     * query.
     */
    companion object { val rows = HashMap<String, List<Array<Any>>>(); var owner: String? = null }
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val cursor = MatrixCursor(projection)
        // The selection must equal this exact string, so any other selection, including null, gets
        // an empty cursor that has only the projection's columns.
        if (selection != MediaStore.MediaColumns.OWNER_PACKAGE_NAME + " = ?") return cursor
        owner = args?.single()
        return cursor.apply { rows[uri.pathSegments[1]].orEmpty().forEach { addRow(it) } }
    }
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class MainScreenJobsTest {
    /**
     * Read on each use, so it always returns the application of the test that is currently
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * With the default of 0 this runs only tasks that are already due; a positive value also
     * advances the clock by that many milliseconds and runs delayed posts within that window.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun startMain(intent: Intent? = null): MainActivity {
        // Granted before the build, so the overlay panel stays hidden and the tabs are set up
        // during setup(). overlayPanelLeadsToTheTabs shows what happens without this step.
        ShadowSettings.setCanDrawOverlays(true)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Drains the recorded service starts in order, skipping ACTION_INFO intents. It returns the
     * first other action, or null once the queue is empty.
     */
    private fun nextServiceAction(): String? {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return null
            if (intent.action != "com.qualedex.game.recorder.ACTION_INFO") return intent.action
        }
    }

    @Test
    fun overlayPanelLeadsToTheTabs() {
        // the host refuses the overlay by default
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val panel = main.findViewById<View>(R.id.layout_overlay)
        assertEquals(View.VISIBLE, panel.visibility)
        // While the panel shows, no pages exist yet. The notification-only button must hide the
        // panel, start GameService and build the three pages in this order: record, screenshots,
        // settings.
        assertNull(main.fragmentAdapter)
        main.findViewById<View>(R.id.bt_use_notification_only).performClick()
        idle()
        assertEquals(View.GONE, panel.visibility)
        assertEquals(GameService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(3, main.findViewById<TabLayout>(R.id.tab_layout_holder).tabCount)
        val pages = main.fragmentAdapter!!.fragmentCache
        assertTrue(pages[0] is RecordFragment && pages[1] is FragmentImage && pages[2] is SettingFragment)

        // BufferActivity's event takes the start-up cover away before its delay
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.buffer_view).visibility)
        // create() alone is enough, with no idle() afterwards: the cover changes synchronously,
        // before any delayed hide could run.
        Robolectric.buildActivity(BufferActivity::class.java).create()
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.buffer_view).visibility)
    }

    @Test
    fun tabsShowTheirPagesAndBackReturnsToTheFirst() {
        // the notification's settings action opens the third tab
        val main = startMain(Intent().putExtra("com.qualedex.game.recorder.ACTION_FRAGMENT", 2))
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout_holder)
        val pager = main.findViewById<ViewPager>(R.id.view_pager)
        assertEquals(2, pager.currentItem)
        tabs.getTabAt(1)!!.select()
        idle()
        assertEquals(1, pager.currentItem)
        // The selected tab's icon is tinted with the adjusted primary colour and the other icons
        // with the text colour, both with SRC_IN.
        assertEquals(PorterDuffColorFilter(main.getAdjustedPrimaryColor(), PorterDuff.Mode.SRC_IN), tabs.getTabAt(1)!!.icon!!.colorFilter)
        assertEquals(PorterDuffColorFilter(getTextColor(main), PorterDuff.Mode.SRC_IN), tabs.getTabAt(0)!!.icon!!.colorFilter)

        // The first back press from another page only returns to page 0. The second one, further
        // down, finishes the activity.
        main.onBackPressed()
        assertEquals(0, pager.currentItem)
        assertFalse(main.isFinishing)

        // a page taken off the window stops receiving events (it registers again when attached again)
        for (page in listOf(main.fragmentAdapter!!.fragmentCache[0], main.fragmentAdapter!!.fragmentCache[1])) {
            // Only pages 0 and 1 are checked. Each must be registered before it is removed, so the
            // assertion after removal shows that detaching is what unregisters it.
            assertTrue(EventBus.getDefault().isRegistered(page))
            pager.removeView(page)
            assertFalse(EventBus.getDefault().isRegistered(page))
        }
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun refusedStorageShowsTheSnackbarWhoseAllowAsksAgainBeforeQ() {
        val sdk = Build.VERSION.SDK_INT
        // 28 is below Q (29), which switches the app to the external-storage path that needs
        // WRITE_EXTERNAL_STORAGE.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try {
            val main = startMain()
            // Without the storage permission, start-up requests it with request code 13.
            // Robolectric never answers such a request, so the next line calls the result callback
            // itself with a denial.
            assertEquals(13, shadowOf(main).lastRequestedPermission.requestCode)
            main.onRequestPermissionsResult(13, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
            idle()
            assertEquals(main.getString(R.string.allow_all_permission), text(main.window.decorView, com.google.android.material.R.id.snackbar_text))
            assertNull(main.fragmentAdapter)
            // The permission is granted before Allow is tapped, so the retry finds it granted and
            // builds the three pages.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            main.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
            assertEquals(3, main.fragmentAdapter!!.count)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun recordsFolderIsListedNewestFirstBeforeQ() {
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val folder = File(PreferenceStore.getSaveRecordingsFolder(app)).apply { mkdirs() }
            // The different modification times fix the order: new (2,000,000 ms) must come before
            // old (1,000,000 ms). notes.txt must be left out, while the upper-case .MP4 extension
            // is still listed, giving exactly two items.
            val old = File(folder, "old.mp4").apply { writeBytes(ByteArray(10)); setLastModified(1_000_000) }
            val new = File(folder, "new.MP4").apply { writeBytes(ByteArray(2048)); setLastModified(2_000_000) }
            File(folder, "notes.txt").writeText("not a video")
            // 65000 ms is 65 s, which the list shows as 01:05. old.mp4 gets no duration metadata.
            ShadowMediaMetadataRetriever.addMetadata(new.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000")
            val page = startMain().fragmentAdapter!!.fragmentCache[0]
            val list = page.findViewById<RecyclerView>(R.id.rv_list_of_recording).await(2)
            val first = list.getChildAt(0)
            assertEquals("new", text(first, R.id.tv_title_record))
            assertEquals("01:05", text(first, R.id.tv_duration_record))
            assertEquals("2 kB", text(first, R.id.tv_size_of_recording))
            assertEquals("old", text(list.getChildAt(1), R.id.tv_title_record))

            // an emptied folder shows the placeholder once the list is reloaded
            old.delete(); new.delete()
            // The reload is triggered only by this event on the default bus, which the attached
            // page is registered for.
            EventBus.getDefault().post(PauseEvent())
            list.await(0)
            assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tv_records_place_holder).visibility)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun mediaStoreRecordingsAreListedAndTheButtonsReachTheService() {
        // The provider lives under the real MediaStore authority, so the app's content resolver
        // queries reach FakeMediaStore. rows is cleared because the map is static.
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        FakeMediaStore.rows.clear()
        // MatrixCursor.addRow needs exactly one value per projected column, in the projection's
        // order. Here the values are id 7, the name, a date, 125000 ms (02:05), 3 MiB (3 MB) and
        // the resolution.
        FakeMediaStore.rows["video"] = listOf(arrayOf(7, "clip.mp4", 1_600_000_000, 125_000, 3 * 1024 * 1024, "1280x720"))
        val main = startMain()
        val page = main.fragmentAdapter!!.fragmentCache[0]
        val list = page.findViewById<RecyclerView>(R.id.rv_list_of_recording).await(1)
        // Shows that the query was filtered by the app's own package name.
        assertEquals(app.packageName, FakeMediaStore.owner)
        assertEquals("clip", text(list.getChildAt(0), R.id.tv_title_record))
        assertEquals("02:05", text(list.getChildAt(0), R.id.tv_duration_record))
        assertEquals("3 MB", text(list.getChildAt(0), R.id.tv_size_of_recording))

        // a tap plays the recording
        list.getChildAt(0).performClick()
        val player = shadowOf(main).nextStartedActivityForResult
        assertEquals(VideoPlayerActivity::class.java.name, player.intent.component!!.className)
        // The player receives the external_primary video uri with the row's id 7 appended.
        assertEquals(MediaStore.Video.Media.getContentUri("external_primary").toString() + "/7", player.intent.getStringExtra("path"))

        // Earlier service starts are discarded, so nextServiceAction sees only the starts caused
        // by the taps below.
        shadowOf(app).clearStartedServices()
        idle(1000)
        page.findViewById<View>(R.id.bt_recording).performClick()
        assertEquals("com.qualedex.game.recorder.ACTION_RECORD", nextServiceAction())
        // These events are posted the way the service would post them, without a running
        // recording.
        EventBus.getDefault().post(ToggleEvent(true))
        EventBus.getDefault().post(TimeEvent(5))
        // The timer is searched for among the page's direct children only, because list items
        // reuse the tv_duration_record id and findViewById could return one of them instead.
        val timer = (0 until page.childCount).map { page.getChildAt(it) }.single { it.id == R.id.tv_duration_record } as TextView
        assertEquals(View.VISIBLE, timer.visibility)
        assertEquals("00:05", timer.text.toString())
        page.findViewById<View>(R.id.bt_pause_recording).performClick()
        assertEquals("com.qualedex.game.recorder.ACTION_PAUSE", nextServiceAction())
    }

    @Test
    fun screenshotTapOpensTheEditor() {
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        FakeMediaStore.rows.clear()
        FakeMediaStore.rows["images"] = listOf(arrayOf(3, "shot.jpg", 1_600_000_000, 4096))
        val main = startMain()
        val list = main.fragmentAdapter!!.fragmentCache[1].findViewById<RecyclerView>(R.id.rv_list_of_screenshot).await(1)
        list.getChildAt(0).performClick()
        val editor = shadowOf(main).nextStartedActivityForResult
        // The editor is started for a result with request code 18. The source is the image row's
        // uri with id 3.
        assertEquals(18, editor.requestCode)
        assertEquals(EditImageActivity::class.java.name, editor.intent.component!!.className)
        assertEquals(MediaStore.Images.Media.getContentUri("external_primary").toString() + "/3", editor.intent.getStringExtra("source_path"))
        // The output must be a .jpg file under the app's cache directory; the cache path is
        // escaped so its dots match only themselves.
        assertTrue(editor.intent.getStringExtra("output_path")!!.matches(Regex(Regex.escape(app.cacheDir.path) + "/.+\\.jpg")))
    }

    @Test
    fun settingsStoreTheResolutionAndOpenAbout() {
        val main = startMain()
        idle()
        val settings = main.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
        // Setting the value persists it under the RESOLUTION key, where PreferenceStore reads it
        // back right away.
        settings.findPreference<ListPreference>("RESOLUTION")!!.value = "1080"
        assertEquals("1080", PreferenceStore.getResolution(app))

        settings.findPreference<Preference>("ABOUT")!!.performClick()
        val about = shadowOf(main).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, about.component!!.className)
        val shown = Robolectric.buildActivity(AboutActivity::class.java, about).setup().get().findViewById<ViewGroup>(android.R.id.content)
        // The About screen's first content child is a single TextView holding both lines.
        assertEquals("Game Recorder\nVersion 1.0", (shown.getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun viewersOpenTheGivenPath() {
        // The activity hands the path extra straight to a VideoView; the START state shows that
        // playback was started on creation.
        val video = Robolectric.buildActivity(VideoPlayerActivity::class.java, Intent().putExtra("path", "/sdcard/GameRecorder/a.mp4")).setup().get()
        val videoView = video.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as VideoView
        assertEquals("/sdcard/GameRecorder/a.mp4", shadowOf(videoView).videoPath)
        assertEquals(ShadowVideoView.START, shadowOf(videoView).currentVideoState)

        val path = "content://media/external_primary/images/media/3"
        val viewer = Robolectric.buildActivity(ImageViewerActivity::class.java, Intent().putExtra("path", path)).setup().get()
        viewer.findViewById<View>(R.id.bt_share).performClick()
        // Sharing goes through a chooser, so the real ACTION_SEND intent sits inside EXTRA_INTENT.
        // Editing, further down, is wrapped the same way but started for a result.
        val share = shadowOf(viewer).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(Uri.parse(path), share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        viewer.findViewById<View>(R.id.bt_edit).performClick()
        val edit = shadowOf(viewer).nextStartedActivityForResult.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_EDIT, edit.action)
        assertEquals(Uri.parse(path), edit.data)

        viewer.findViewById<View>(R.id.bt_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // A confirmed delete returns RESULT_OK with the deleted path, so the caller can drop that
        // item.
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).resultCode)
        assertEquals(path, shadowOf(viewer).resultIntent.getStringExtra("path"))
        assertTrue(viewer.isFinishing)

        // before Q a screenshot is a file, which goes out through the app's file provider (whose roots
        // an earlier test may have read in its own folders)
        ReflectionHelpers.setStaticField(FileProvider::class.java, "sCache", HashMap<String, Any>())
        // The file does not need to exist: FileProvider builds the uri from the path alone.
        val file = File(PreferenceStore.getSaveScreenShotFolder(app), "b.jpg")
        val fileViewer = Robolectric.buildActivity(ImageViewerActivity::class.java, Intent().putExtra("path", file.path)).setup().get()
        // The expected uri uses the provider authority made from the package name plus .provider.
        val provided = FileProvider.getUriForFile(app, "${app.packageName}.provider", file)
        val sdk = Build.VERSION.SDK_INT
        // The SDK is lowered only around the clicks, after setup, so the uri is chosen when the
        // button is pressed.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try {
            fileViewer.findViewById<View>(R.id.bt_share).performClick()
            assertEquals(provided, shadowOf(fileViewer).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
            fileViewer.findViewById<View>(R.id.bt_edit).performClick()
            assertEquals(provided, shadowOf(fileViewer).nextStartedActivityForResult.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
