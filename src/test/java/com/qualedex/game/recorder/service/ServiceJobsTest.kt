/*
 * Runs GameService through Robolectric's ServiceController and checks its jobs from the outside:
 * overlay windows and the foreground notification, bubble touches, recording with countdown,
 * pause, stop, cancel and failure paths, screenshots and the consent flow. The test class
 * subscribes itself to the default EventBus and collects every event, and many steps poll that
 * list because the work finishes off the main thread. MediaRows stands in for the MediaStore,
 * while the three Device shadows supply the toast view, the captured frame and the recorder's stop
 * failure. setUp resets shared state before each service start; tearDown undoes the bus
 * registration, the compat delegate and any SDK change.
 */
package com.qualedex.game.recorder.service

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import android.compat.Compatibility
import java.net.JarURLConnection
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager
import app.data.model.MuteEvent
import app.data.model.PauseEvent
import app.data.model.RecordingStoppedEvent
import app.data.model.StartEvent
import app.data.model.TimeEvent
import app.data.model.ToggleEvent
import app.files.ops.IntentHolder
import app.files.ops.PreferenceStore
import app.files.ops.ResultCallbackHolder
import com.qualedex.game.recorder.MainActivity
import com.qualedex.game.recorder.NotificationActivity
import com.qualedex.game.recorder.PermissionActivity
import com.qualedex.game.recorder.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

// The overlay service's jobs, driven as the app drives them; the device gives the consent, the
// recorded file, the captured frame and the MediaStore.
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceToast::class, DeviceFrame::class, DeviceRecorder::class])
class ServiceJobsTest {

    // the device's MediaStore: row uris, each row's bytes in a file named after its id
    class MediaRows : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ids count from the list size, so the first insert into .../images/media returns
         * .../images/media/1.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, rows.size + 1L).also { rows.add(it.toString()) }
        /**
         * The row to delete is the uri plus the first argument as its id; the method returns 1 if
         * the row was there and 0 otherwise.
         */
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = if (rows.remove("$uri/${args!![0]}")) 1 else 0
        /**
         * Opens filesDir/row<id>, so whatever the app writes through the resolver can later be
         * read back with bytesOf.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(bytesOf(uri), ParcelFileDescriptor.parseMode(mode))
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
    }

    companion object {
        /**
         * Kept in the companion so the provider instance and the test share one list.
         * CopyOnWriteArrayList lets the test iterate while writes arrive from other threads.
         */
        val rows: MutableList<String> = CopyOnWriteArrayList()
        fun bytesOf(uri: Uri) = File(RuntimeEnvironment.getApplication().filesDir, "row" + uri.lastPathSegment)
    }

    private val sdk = Build.VERSION.SDK_INT
    private val app: Context = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Every event posted during a test, in posting order. It is a CopyOnWriteArrayList so the
     * polling in waitFor can read it while other threads add to it.
     */
    private val events: MutableList<Any> = CopyOnWriteArrayList()
    private lateinit var controller: ServiceController<GameService>
    private lateinit var service: GameService

    /**
     * Subscribing to Any means this receives every event type posted on the default bus.
     */
    @Subscribe
    fun onEvent(event: Any) {
        events.add(event)
    }

    @Before
    fun setUp() {
        rows.clear()
        useDeviceCompat()
        IntentHolder.intent = null
        ResultCallbackHolder.callback = null
        // Set before the service starts: audio off and a zero countdown, so recordings begin right
        // after consent unless a test changes these values.
        prefs.edit().putBoolean("AUDIO", false).putString("COUNTDOWN", "0").commit()
        // Registered under the media authority, so the service's MediaStore inserts, deletes and
        // file opens land in MediaRows.
        Robolectric.setupContentProvider(MediaRows::class.java, "media")
        ShadowSettings.setCanDrawOverlays(true)
        EventBus.getDefault().register(this)
        // startId 1 is used for the first start; command() delivers every later intent with
        // startId 2 on the same controller.
        controller = Robolectric.buildService(GameService::class.java).create().startCommand(0, 1)
        service = controller.get()
        idle()
    }

    // The device decides the platform's behaviour changes by the app's target SDK, from the platform's compat config
    private fun useDeviceCompat() {
        val target = app.applicationInfo.targetSdkVersion
        // The Toast compat resource is used only to find the framework jar; every compat config
        // inside that jar is then scanned.
        val config = (Toast::class.java.classLoader!!.getResource("android/widget/Toast_compat_config.xml").openConnection() as JarURLConnection).jarFile
        val enabledSince = HashMap<Long, Long>()
        for (entry in config.entries().toList().filter { it.name.endsWith("_compat_config.xml") }) {
            Regex("<compat-change [^>]*>").findAll(config.getInputStream(entry).reader().readText()).forEach {
                fun attr(name: String) = Regex(" $name=\"(\\d+)\"").find(it.value)?.groupValues?.get(1)?.toLong()
                // A disabled change can never be enabled. Otherwise enableAfterTargetSdk 28 means
                // enabled from 29, and a change with neither attribute counts as enabled from 0.
                enabledSince[attr("id")!!] = if ("disabled=\"true\"" in it.value) Long.MAX_VALUE
                else attr("enableAfterTargetSdk")?.plus(1) ?: attr("enableSinceTargetSdk") ?: 0
            }
        }
        Compatibility.setBehaviorChangeDelegate(object : Compatibility.BehaviorChangeDelegate {
            // For a target of 29, a change with enableAfterTargetSdk 29 needs 30 and so is off. An
            // id missing from the configs defaults to 0 and is on.
            override fun isChangeEnabled(changeId: Long) = target >= (enabledSince[changeId] ?: 0L)
        })
    }

    @After
    fun tearDown() {
        // The delegate and the bus are process-wide, so leaving them set would carry over into the
        // next test.
        Compatibility.clearBehaviorChangeDelegate()
        EventBus.getDefault().unregister(this)
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Sends a com.qualedex.game.recorder.<action> intent to the already-started service, the way
     * its notification buttons and menu do.
     */
    private fun command(action: String) = controller.withIntent(Intent("com.qualedex.game.recorder.$action")).startCommand(0, 2)

    private fun waitFor(condition: () -> Boolean) {
        // The wait gives up after 10 seconds. Each 20 ms pause is followed by an idle so that
        // main-thread posts from background work can run.
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            idle()
        }
    }

    // the permission step the service started, answered by the user's consent (with the token a device hands over)
    private fun permissionStep(consent: Int): PermissionActivity {
        // The service must have started PermissionActivity. That activity is only created here,
        // not resumed, and it must ask for a result with request code 17.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, started.component!!.className)
        val activity = Robolectric.buildActivity(PermissionActivity::class.java, started).create().get()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(17, request.requestCode)
        // The reply carries a Binder under the media projection extra, the key a device uses for
        // the consent token. aKeptConsentWithoutItsTokenFailsTheCaptureWithAMessage covers the
        // case without it.
        val token = Intent().putExtras(Bundle().apply { putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", Binder()) })
        shadowOf(activity).receiveResult(request.intent, consent, token)
        idle()
        return activity
    }

    /**
     * Writes three bytes into the recorder's output, so DeviceRecorder.stop finds a non-empty file
     * and does not throw.
     */
    private fun startRecording(): File {
        command("ACTION_RECORD")
        permissionStep(Activity.RESULT_OK)
        assertTrue(service.isRecording)
        // what the recorder wrote
        return File(service.videoPath).apply { writeBytes(byteArrayOf(1, 2, 3)) }
    }

    /**
     * The layout id of the last foreground notification's RemoteViews tells the idle layout and
     * the recording layout apart.
     */
    private fun foregroundLayout() = shadowOf(service).lastForegroundNotification.contentView.layoutId

    private fun nextStarted(target: Class<*>): Intent {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(target.name, intent.component!!.className)
        return intent
    }

    /**
     * Down and event time are both 0 and meta state is 0; only the action and the coordinates
     * matter to the bubble.
     */
    private fun touch(view: View, action: Int, x: Int, y: Int) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x.toFloat(), y.toFloat(), 0))

    @Test
    fun startShowsTheBubbleAndTheIdleNotification() {
        // The service must have added all four overlay views to its window manager at start.
        val added = Shadow.extract<ShadowWindowManagerImpl>(service.windowManager).views
        assertTrue(added.containsAll(listOf(service.floatingView, service.childView, service.countdownView, service.closeView)))
        // The foreground notification uses id 11; pauseAndResume reads the same id back from
        // NotificationManager.
        assertEquals(11, shadowOf(service).lastForegroundNotificationId)
        assertEquals(R.layout.notification_floating, foregroundLayout())

        // with the app open, the Settings button lands on the settings tab (singleTask: the open one gets the intent)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Applying the RemoteViews into a real view tree lets the test click the button, which
        // fires its intent.
        shadowOf(service).lastForegroundNotification.contentView.apply(app, FrameLayout(app)).findViewById<View>(R.id.nt_settings).performClick()
        idle()
        // The intent is delivered to the activity that is already open, and it must switch to page
        // 2.
        main.newIntent(nextStarted(MainActivity::class.java))
        assertEquals(2, main.get().findViewById<ViewPager>(R.id.view_pager).currentItem)
    }

    @Test
    fun bubbleTapDragAndRemove() {
        val bubble = service.floatingView!!
        val params = bubble.layoutParams as WindowManager.LayoutParams
        // A down and an up at the same point count as a tap, which shows the menu.
        touch(bubble, MotionEvent.ACTION_DOWN, 500, 500)
        touch(bubble, MotionEvent.ACTION_UP, 500, 500)
        idle()
        assertEquals(View.VISIBLE, service.childView!!.visibility)

        touch(bubble, MotionEvent.ACTION_DOWN, 500, 500)
        touch(bubble, MotionEvent.ACTION_MOVE, 100, 600)
        touch(bubble, MotionEvent.ACTION_UP, 100, 600)
        idle()
        assertEquals(View.INVISIBLE, service.childView!!.visibility)
        // A drag ending on the left must leave x at 0 and hide the menu. Both coordinates are
        // stored so the bubble reopens where it was left.
        assertEquals(0, params.x)
        assertEquals(0, PreferenceStore.getFloatingX(app))
        assertEquals(params.y, PreferenceStore.getFloatingY(app))

        // Moving the bubble onto the close target's position removes it without an up event.
        val target = service.closeView!!.layoutParams as WindowManager.LayoutParams
        touch(bubble, MotionEvent.ACTION_DOWN, params.x, params.y)
        touch(bubble, MotionEvent.ACTION_MOVE, target.x, target.y)
        assertEquals(View.GONE, bubble.visibility)
    }

    @Test
    fun recordStartsAfterTheCountdown() {
        // With a two-second countdown, no enabled ToggleEvent may appear until the main looper has
        // advanced two seconds.
        prefs.edit().putString("COUNTDOWN", "2").commit()
        command("ACTION_RECORD")
        permissionStep(Activity.RESULT_OK)
        assertEquals(View.VISIBLE, service.countdownView!!.visibility)
        assertFalse(events.any { it is ToggleEvent && it.enabled })

        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        assertTrue(events.any { it is ToggleEvent && it.enabled })
        // each second: a TimeEvent and the bubble's clock
        waitFor { events.any { it is TimeEvent && it.seconds == 2 } && service.floatingDuration!!.text == "00:02" }
        // Once recording runs, the foreground notification switches to the recording layout.
        assertEquals(R.layout.notification_recording, foregroundLayout())
    }

    @Test
    fun pauseAndResume() {
        startRecording()
        val manager = app.getSystemService(NotificationManager::class.java)
        fun label() = shadowOf(manager).getNotification(11).contentView.apply(app, FrameLayout(app))
            .findViewById<TextView>(R.id.nt_pause_recording).text.toString()

        command("ACTION_PAUSE")
        // The first ACTION_PAUSE must post MuteEvent(muted) and relabel the notification button
        // Resume; the second must reverse both.
        assertTrue((events.last { it is MuteEvent } as MuteEvent).muted)
        assertEquals(app.getString(R.string.resume), label())
        command("ACTION_PAUSE")
        assertFalse((events.last { it is MuteEvent } as MuteEvent).muted)
        assertEquals(app.getString(R.string.pause), label())
    }

    @Test
    fun stopSavesTheVideoToMediaStore() {
        startRecording()
        command("ACTION_STOP")
        waitFor { events.any { it is RecordingStoppedEvent } }
        val opened = nextStarted(NotificationActivity::class.java)
        val row = Uri.parse(opened.getStringExtra("path"))
        assertTrue(opened.getBooleanExtra("is_video", false))
        // The saved row must sit directly under the external_primary video collection.
        assertEquals(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), Uri.parse(row.toString().substringBeforeLast('/')))
        // MediaRows' file must hold the three bytes that startRecording wrote, which shows the
        // recording was copied into the row.
        assertArrayEquals(byteArrayOf(1, 2, 3), bytesOf(row).readBytes())
        idle()
        // idle() lets the toast posted from the stop path show before it is read.
        assertEquals(String.format(app.getString(R.string.record_successful), File(service.videoPath).name), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun stopBeforeQKeepsTheVideoInTheSaveFolder() {
        // Below Q, with the storage permission granted, the output goes straight into the save
        // folder, and the stop leaves the file in place instead of making a MediaStore row.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val video = startRecording()
        assertEquals(File(PreferenceStore.getSaveRecordingsFolder(app)).absolutePath, video.parent)
        command("ACTION_STOP")
        waitFor { events.any { it is RecordingStoppedEvent } }
        assertEquals(video.path, nextStarted(NotificationActivity::class.java).getStringExtra("path"))
        assertTrue(video.exists())
    }

    @Test
    fun cancelDeletesTheFileAndRestoresIdle() {
        val video = startRecording()
        command("ACTION_CANCEL")
        waitFor { events.any { it is RecordingStoppedEvent } }
        idle()
        assertFalse(video.exists())
        assertFalse(service.isRecording)
        // After cancel, the bubble's clock is hidden again and the notification goes back to the
        // idle layout.
        assertEquals(View.INVISIBLE, service.floatingDuration!!.visibility)
        assertEquals(R.layout.notification_floating, foregroundLayout())
    }

    @Test
    fun screenshotWritesAJpegFromTheCapturedFrame() {
        // The menu's iv_child_3 icon starts the screenshot; consent is asked for just as for
        // recording.
        service.childView!!.findViewById<View>(R.id.iv_child_3).performClick()
        permissionStep(Activity.RESULT_OK)
        // the frame the screen shows
        val surface = service.imageReader!!.surface
        // Posting a frame to the reader's surface is what makes an image available; DeviceFrame
        // then supplies the padded pixels.
        val canvas = surface.lockCanvas(null)
        canvas.drawColor(Color.RED)
        surface.unlockCanvasAndPost(canvas)
        waitFor { events.any { it is StartEvent } }
        val opened = nextStarted(NotificationActivity::class.java)
        assertFalse(opened.getBooleanExtra("is_video", true))
        val jpeg = bytesOf(Uri.parse(opened.getStringExtra("path"))).readBytes()
        // 0xFF 0xD8 is the start marker every JPEG stream opens with.
        assertEquals(0xFF.toByte(), jpeg[0])
        assertEquals(0xD8.toByte(), jpeg[1])
        // the rows' padding is not part of the picture
        assertEquals(service.captureSize!!.x, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size).width)
    }

    @Test
    fun aKeptConsentWithoutItsTokenFailsTheCaptureWithAMessage() {
        // Sets a kept consent result with no token, so PermissionActivity must go on without
        // asking and the capture must fail.
        IntentHolder.intent = Intent().putExtra("INTENT_RESULT", Activity.RESULT_OK)
        service.childView!!.findViewById<View>(R.id.iv_child_3).performClick()
        // Only create() is run, and no request result is fed back; the kept consent is all the
        // activity has.
        Robolectric.buildActivity(PermissionActivity::class.java, nextStarted(PermissionActivity::class.java)).create()
        idle()
        // The bubble that was hidden for the capture must come back, along with a toast saying the
        // screenshot failed.
        assertEquals(View.VISIBLE, service.floatingView!!.visibility)
        assertEquals(app.getString(R.string.cannot_take_screenshot), ShadowToast.getTextOfLatestToast())

        command("ACTION_RECORD")
        Robolectric.buildActivity(PermissionActivity::class.java, nextStarted(PermissionActivity::class.java)).create()
        idle()
        assertFalse(service.isRecording)
        assertFalse(events.any { it is ToggleEvent && it.enabled })
        // For recording, the failure message must include the NullPointerException class name.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(NullPointerException::class.java.name))
    }

    @Test
    fun stopAndCancelFreeTheRecorderWhenNothingWasRecorded() {
        for (action in listOf("ACTION_STOP", "ACTION_CANCEL")) {
            // Cleared on each round so that permissionStep finds a fresh consent request to
            // answer.
            IntentHolder.intent = null
            command("ACTION_RECORD")
            permissionStep(Activity.RESULT_OK)
            // The shadow is taken before stop or cancel, because the service may drop its recorder
            // reference afterwards.
            val recorder = Shadow.extract<ShadowMediaRecorder>(service.mediaRecorder)
            // Old events are dropped so the wait below sees only this round's
            // RecordingStoppedEvent.
            events.clear()
            command(action)
            waitFor { events.any { it is RecordingStoppedEvent } }
            // No bytes were written, so DeviceRecorder.stop throws; the recorder must still end up
            // released.
            assertEquals(action, ShadowMediaRecorder.STATE_RELEASED, recorder.state)
        }
    }

    @Test
    fun refusedConsentStartsNoRecording() {
        // the idle notification's Record button
        val views = shadowOf(service).lastForegroundNotification.contentView.apply(app, FrameLayout(app))
        views.findViewById<View>(R.id.nt_start_recording).performClick()
        idle()
        // A refused consent must leave recording off, show a toast and post no enabled
        // ToggleEvent.
        permissionStep(Activity.RESULT_CANCELED)
        assertFalse(service.isRecording)
        assertEquals(app.getString(R.string.cannot_start_the_recording), ShadowToast.getTextOfLatestToast())
        assertFalse(events.any { it is ToggleEvent && it.enabled })

        // the menu's record icon asks again
        service.childIcon1!!.performClick()
        // The refusal is not kept: the next record tap must ask for consent again.
        nextStarted(PermissionActivity::class.java)
    }

    @Test
    fun headphoneWarningCheckboxTurnsItOff() {
        // Audio recording, the microphone permission and a wired headphone output together make
        // the service warn before it starts recording.
        prefs.edit().putBoolean("AUDIO", true).commit()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val headphones = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build()
        shadowOf(app.getSystemService(AudioManager::class.java)).setOutputDevices(listOf(headphones))
        command("ACTION_RECORD")
        permissionStep(Activity.RESULT_OK)
        // The warning dialog holds recording back: nothing is enabled until its positive button is
        // pressed.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertFalse(events.any { it is ToggleEvent && it.enabled })

        dialog.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // With the checkbox ticked, the positive button stores HEADPHONE_WARNING as false, so the
        // warning is off from then on, and recording then starts.
        assertFalse(prefs.getBoolean("HEADPHONE_WARNING", true))
        assertTrue(events.any { it is ToggleEvent && it.enabled })
    }

    @Test
    fun notificationActivityDeletesTheCapture() {
        // The row goes through the content resolver, so it is recorded in MediaRows' list under
        // its uri.
        val row = app.contentResolver.insert(MediaStore.Images.Media.getContentUri("external_primary"), ContentValues())!!
        val intent = Intent(app, NotificationActivity::class.java).putExtra("path", row.toString()).putExtra("is_video", false)
        val activity = Robolectric.buildActivity(NotificationActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.btn_delete).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The PauseEvent marks that the delete has finished; only then is the row list checked.
        waitFor { events.any { it is PauseEvent } }
        // The row must be gone from MediaRows, and the activity must finish.
        assertFalse(rows.contains(row.toString()))
        assertTrue(activity.isFinishing)
    }
}
