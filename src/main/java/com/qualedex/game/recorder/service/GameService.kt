/*
 * Runs the overlay side of a screen recorder: a draggable floating bubble, a child menu beside it,
 * a close target and a countdown label are added as system overlay windows, and recording,
 * pausing, stopping and screenshots are driven from the notification, start-command actions and
 * those views. Each capture request goes through requestPermission, which stores a callback in
 * ResultCallbackHolder and opens PermissionActivity. Screenshots flow from setupScreenshotCapture
 * into a VirtualDisplay feeding an ImageReader, and ScreenshotListener turns the first frames into
 * a JPEG. Stopping hands the MediaRecorder to RecordingStopTask on a background thread, which
 * saves the video and calls back into releaseProjection and postEvents. State is shared through
 * public fields that the helper classes read and write.
 */
package com.qualedex.game.recorder.service

import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.ImageReader
import android.media.MediaRecorder
import android.media.MediaScannerConnection
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.provider.MediaStore
import android.provider.Settings
import android.util.SparseIntArray
import android.view.Gravity
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.TextView
import com.qualedex.game.recorder.MainActivity
import com.qualedex.game.recorder.NotificationActivity
import com.qualedex.game.recorder.PermissionActivity
import com.qualedex.game.recorder.R
import app.data.model.ResumeEvent
import app.data.model.ToggleEvent
import app.data.model.TimeEvent
import app.data.model.MuteEvent
import app.data.model.StartEvent
import app.recorder.RecordingStarter
import app.recorder.ScreenshotTaker
import app.recorder.StopRecordingAction
import app.recorder.TouchDragListener
import app.recorder.StopProjectionTask
import app.recorder.NoOpScanListener
import app.ads.buildFloatingNotification
import app.ads.buildRecordingNotification
import app.ads.createRemoteViews
import app.files.ops.PreferenceStore
import app.files.ops.ResultCallbackHolder
import app.files.ops.dpToPx
import app.files.ops.getFormattedDuration
import app.files.ops.getFileNameFromPath
import app.files.ops.getTypeOfExtension
import app.files.ops.isMAbove
import app.files.ops.isNAbove
import app.files.ops.isOAbove
import app.files.ops.isQAbove
import app.files.ops.makeInvisible
import app.files.ops.makeVisible
import app.files.ops.insertImage
import app.files.ops.openInputStreamSync
import app.files.ops.runInBackground
import app.files.ops.showErrorToast
import app.files.ops.showToast
import unnamed.FloatingClickListener
import androidx.core.app.NotificationCompat
import org.greenrobot.eventbus.EventBus
import java.io.FileOutputStream
import java.io.File
import java.io.IOException
import java.util.Timer

/**
 * Unbound service whose public fields are the shared state between the overlay views, the
 * notification receiver and the recorder helper classes.
 */
class GameService : Service() {
    /**
     * Returning null means clients can only start this service, never bind to it.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * When null, the ImageReader listener runs on the looper of the thread that registers it, and
     * the posts in ProjectionReleaseCallback and ScreenshotListener are skipped.
     */
    var handler: Handler? = null
    /**
     * Recreated by each setupScreenshotCapture call, which closes the previous reader first.
     */
    var imageReader: ImageReader? = null
    /**
     * Last Surface.ROTATION_* value seen by the orientation listener; only a change to it rebuilds
     * the capture pipeline.
     */
    var rotation = 0
    /**
     * Counts frames that ScreenshotListener has processed; once it exceeds 1, further frames are
     * ignored.
     */
    var captureCount = 0
    var orientationListener: OrientationEventListener? = null
    @JvmField
    var elapsedSeconds = 0
    @JvmField
    var isRecording = false
    @JvmField
    var timer: Timer? = null
    @JvmField
    var mediaRecorder: MediaRecorder? = null
    @JvmField
    var isPaused = false
    var virtualDisplay: VirtualDisplay? = null
    /**
     * Unregistered from the projection in releaseProjection if it has been set.
     */
    var projectionCallback: ProjectionStopCallback? = null
    /**
     * Built lazily by the first toggleRecordingPause call, together with the recording
     * notification builder.
     */
    @JvmField
    var recordingRemoteViews: RemoteViews? = null
    var projectionManager: MediaProjectionManager? = null
    @JvmField
    var mediaProjection: MediaProjection? = null
    var windowManager: WindowManager? = null
    @JvmField
    var floatingView: View? = null
    @JvmField
    var floatingIcon: ImageView? = null
    @JvmField
    var floatingDuration: TextView? = null
    var childView: View? = null
    @JvmField
    var childIcon1: ImageView? = null
    @JvmField
    var childIcon2: ImageView? = null
    var childIcon3: ImageView? = null
    var closeView: ImageView? = null
    @JvmField
    var countdownView: TextView? = null
    /**
     * While true, updateFloatingPosition skips the delayed fade so the bubble stays fully visible
     * next to the open menu.
     */
    var isMenuOpen = false
    @JvmField
    var mainHandler: Handler? = null
    @JvmField
    var notificationManager: NotificationManager? = null
    @JvmField
    var notificationBuilder: NotificationCompat.Builder? = null
    var floatingRemoteViews: RemoteViews? = null
    var isCloseVisible = false
    /**
     * When set, the next onStartCommand re-centres the bubble vertically and hides the menu and
     * the close target.
     */
    var needsReposition = false
    /**
     * Real display size captured when the screenshot pipeline is built; ScreenshotListener uses it
     * to size and crop the bitmap.
     */
    var captureSize: Point? = null
    var shouldShowOverlay = true
    /**
     * Real display size refreshed in onStartCommand and onConfigurationChanged; edge snapping,
     * menu placement and the close target position are all computed from it.
     */
    val screenSize = Point()
    var screenshotPath = ""
    @JvmField
    var videoPath = ""
    var resolution = ""
    /**
     * Maps Surface rotation constants to degrees.
     */
    val rotationMap = SparseIntArray()
    /**
     * toggleMenu opens the menu only when this is true, and clears it on every call.
     */
    @JvmField
    var isClick = false
    var isLocked = false
    /**
     * Every action first collapses the system dialogs and the notification shade. It then
     * dispatches on the int extra: 2 starts recording, 7 toggles pause, 8 stops, 3 and 9 take a
     * screenshot, 4 opens MainActivity on fragment 2, 5 opens MainActivity, and 6 tears the
     * overlay down. A missing extra (-1) or any other value is ignored.
     */
    val notificationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        public override fun onReceive(context: Context, intent: Intent) {
            sendBroadcast(Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"))
            when (intent.getIntExtra("com.qualedex.game.recorder.ACTION_NOTIFICATION", -1)) {
                // The flag is set before the permission request so that a repeated tap does not
                // queue a second request.
                2 -> if (!isRecording) {
                    isRecording = true
                    requestPermission(
                        0, RecordingStarter(this@GameService)
                    )
                }

                7 -> if (isRecording) toggleRecordingPause()
                8 -> if (isRecording) stopRecording()
                3 -> startScreenshot()
                4 -> {
                    startActivity(
                        Intent(context, MainActivity::class.java)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("com.qualedex.game.recorder.ACTION_FRAGMENT", 2)
                    )
                }

                5 -> {
                    startActivity(
                        Intent(context, MainActivity::class.java)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }

                // The exit action removes every overlay window and stops the service. Any
                // exception thrown during removal is swallowed, so stopSelf still runs.
                6 -> {
                    EventBus.getDefault().post(ResumeEvent())
                    try {
                        // childView is added together with floatingView under the same overlay
                        // check, so it is removed without its own check. The close target and the
                        // countdown label are checked separately.
                        if (floatingView != null && floatingView!!.isAttachedToWindow()) {
                            windowManager!!.removeView(floatingView)
                            windowManager!!.removeView(childView)
                            if (closeView!!.isAttachedToWindow()) windowManager!!.removeView(closeView)
                            if (countdownView!!.isAttachedToWindow()) windowManager!!.removeView(countdownView)
                        }
                    } catch (ex: Exception) {
                    }
                    stopSelf()
                }

                9 -> startScreenshot()
            }
        }
    }

    /**
     * Keeps the bubble at the same relative place after a rotation. Example: a 1080x2340 screen
     * turns to 2340x1080, so screenSize becomes (2340, 1080). An x of 540 becomes 540*2340/1080 =
     * 1170, and a y of 1170 becomes 1170*1080/2340 = 540. Integer division truncates any
     * remainder.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val manager = windowManager ?: return
        manager.getDefaultDisplay().getRealSize(screenSize)
        if (floatingView != null && floatingView!!.isAttachedToWindow() && floatingView!!.getLayoutParams() != null) {
            // The menu is closed first, so it is not left floating at its old position.
            closeMenu()
            val floatingParams = floatingView!!.getLayoutParams() as WindowManager.LayoutParams
            val scaledX = floatingParams.x * screenSize.x / screenSize.y
            floatingParams.x = scaledX
            floatingParams.y = floatingParams.y * screenSize.y / screenSize.x
            windowManager!!.updateViewLayout(floatingView, floatingParams)
            // Snapping after the rescale pins the bubble to the nearer side and saves its new
            // position.
            this.snapToEdge(floatingParams.x)
            val closeViewParams = closeView?.getLayoutParams() as WindowManager.LayoutParams
            // The close target stays centred horizontally, at two thirds of the screen height.
            closeViewParams.x = (screenSize.x - closeViewParams.width) / 2
            closeViewParams.y = screenSize.y / 3 * 2
            windowManager!!.updateViewLayout(closeView, closeViewParams)
        }
    }

    /**
     * Prepares the idle notification, the overlay WindowManager, the broadcast receiver and the
     * rotation listener. Overlay views are built later, in onStartCommand. The listener is only
     * created here, not enabled.
     */
    override fun onCreate() {
        super.onCreate()
        notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val remoteViews = createRemoteViews(this, R.layout.notification_floating)
        floatingRemoteViews = remoteViews
        notificationBuilder =
            buildFloatingNotification(this, notificationManager!!, floatingRemoteViews!!)
        windowManager =
            getSystemService(WINDOW_SERVICE) as WindowManager
        val notificationFilter = IntentFilter("com.qualedex.game.recorder.ACTION_NOTIFICATION")
        // From Android 13, the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(notificationReceiver, notificationFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(notificationReceiver, notificationFilter)
        }
        rotationMap.append(Surface.ROTATION_0, 0)
        rotationMap.append(Surface.ROTATION_90, 90)
        rotationMap.append(Surface.ROTATION_180, 180)
        rotationMap.append(Surface.ROTATION_270, 270)
        // Sensor ticks arrive often, but only a real change in display rotation releases the old
        // virtual display and rebuilds the reader at the new real size. If that rebuild fails, the
        // user sees a screenshot error toast.
        orientationListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                val display = windowManager!!.getDefaultDisplay()
                val newRotation = display.getRotation()
                if (newRotation != rotation) {
                    rotation = newRotation
                    try {
                        if (virtualDisplay != null) virtualDisplay!!.release()
                        imageReader?.setOnImageAvailableListener(null, null)
                        setupScreenshotCapture()
                    } catch (e: Exception) {
                        this@GameService.showToast(
                            getString(R.string.cannot_take_screenshot)
                        )
                    }
                }
            }
        }
        // onCreate runs on the main thread, so this Handler is bound to the main looper.
        mainHandler = Handler()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(notificationReceiver)
    }

    /**
     * Action intents are handled and return early without touching the overlays. An intent without
     * an action, including the null intent a START_STICKY restart delivers, falls through to
     * building or repositioning the overlay.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        val action = intent?.getAction()
        if (action != null) {
            when (action) {
                "com.qualedex.game.recorder.ACTION_STOP" -> {
                    if (isRecording) stopRecording()
                    return START_STICKY
                }

                "com.qualedex.game.recorder.ACTION_PAUSE" -> {
                    if (isRecording) this.toggleRecordingPause()
                    return START_STICKY
                }

                "com.qualedex.game.recorder.ACTION_INFO" -> {
                    // Republishes the elapsed time, the recording flag and the pause flag so that
                    // screens opened later can sync with the service.
                    this.postTimeEvent()
                    this.postEvents()
                    return START_STICKY
                }

                "com.qualedex.game.recorder.ACTION_RECORD" -> {
                    if (!isRecording) {
                        isRecording = true
                        requestPermission(
                            0, RecordingStarter(this)
                        )
                    }
                    return START_STICKY
                }

                "com.qualedex.game.recorder.ACTION_CANCEL" -> {
                    resetRecording()
                    return START_STICKY
                }
            }
        }

        // The windows are built only when the bubble is missing or detached, so repeated starts do
        // not add duplicate overlays.
        if (floatingView == null || !floatingView!!.isAttachedToWindow()) {
            floatingView = View.inflate(this, R.layout.layout_floating, null)
            floatingDuration = floatingView!!.findViewById(R.id.tv_floating_duration)
            floatingIcon = floatingView!!.findViewById(R.id.iv_floating_button)
            childView = View.inflate(this, R.layout.layout_floating_child, null)
            childIcon3 = childView!!.findViewById(R.id.iv_child_3)
            childIcon2 = childView!!.findViewById(R.id.iv_child_2)
            childIcon1 = childView!!.findViewById(R.id.iv_child_1)
            countdownView = View.inflate(this, R.layout.layout_floating_countdown, null) as TextView
            closeView = View.inflate(this, R.layout.layout_floating_close, null) as ImageView
            // The bubble shows the running timer while recording and the game icon otherwise.
            if (isRecording) {
                floatingDuration!!.makeVisible()
                floatingIcon!!.makeInvisible()
            } else {
                floatingDuration!!.makeInvisible()
                floatingIcon!!.makeVisible()
            }
            windowManager!!.getDefaultDisplay().getRealSize(screenSize)
            // -2 is WRAP_CONTENT for both dimensions.
            val params = this.createLayoutParams(-2, -2)
            params.gravity = Gravity.CENTER
            countdownView?.setAlpha(0.6f)
            countdownView?.makeInvisible()
            // Each addView depends on the overlay permission. Without it the views stay detached,
            // and methods that check isAttachedToWindow then do nothing.
            if (this.canDrawOverlays()) windowManager!!.addView(countdownView, params)
            // The close target is a fixed 48dp square, so its width is known for the centring
            // below.
            val closeParams = this.createLayoutParams(48.dpToPx(), 48.dpToPx())
            closeParams.x = (screenSize.x - closeParams.width) / 2
            closeParams.y = screenSize.y / 3 * 2
            closeView?.setAlpha(0.6f)
            if (this.canDrawOverlays()) windowManager!!.addView(closeView, closeParams)
            this.hideClose()
            val childParams = this.createLayoutParams(-2, -2)
            childView?.makeInvisible()
            if (this.canDrawOverlays()) windowManager!!.addView(childView, childParams)
            val floatingParams = this.createLayoutParams(-2, -2)
            // -1 means no saved position yet. The default is the right edge, vertically centred,
            // and it is stored before being read back into the params.
            if (PreferenceStore.getFloatingX(this) == -1) {
                PreferenceStore.setFloatingX(
                    this, screenSize.x - floatingView!!.width
                )
                PreferenceStore.setFloatingY(
                    this, (screenSize.y - floatingView!!.height) / 2
                )
            }
            floatingParams.x = PreferenceStore.getFloatingX(this)
            floatingParams.y = PreferenceStore.getFloatingY(this)
            if (this.canDrawOverlays()) {
                windowManager!!.addView(floatingView, floatingParams)
            }
            this.updateFloatingPosition()
            // The drag listener receives the same params objects that were added to the window
            // manager for the bubble and the close target.
            floatingView?.setOnTouchListener(
                TouchDragListener(this, floatingParams, closeParams)
            )
            // The first argument tells the listener which view was tapped: 0 for the bubble, then
            // 1 to 3 for the child icons.
            floatingView?.setOnClickListener(FloatingClickListener(0, this))
            childIcon3!!.setOnClickListener(FloatingClickListener(1, this))
            childIcon2!!.setOnClickListener(FloatingClickListener(2, this))
            childIcon1!!.setOnClickListener(FloatingClickListener(3, this))
        }
        // Example: with a screen height of 2340 and a bubble height of 140, y becomes (2340-140)/2
        // = 1100. That value is saved and applied, and the flag is then cleared so this runs only
        // once.
        if (needsReposition) {
            val params = floatingView!!.getLayoutParams() as WindowManager.LayoutParams
            PreferenceStore.setFloatingY(this, (screenSize.y - floatingView!!.height) / 2)
            params.y = PreferenceStore.getFloatingY(this)
            windowManager!!.updateViewLayout(floatingView!!, params)
            needsReposition = false
            closeView?.makeInvisible()
            childView?.makeInvisible()
            floatingView?.makeVisible()
            this.updateFloatingPosition()
        }
        return START_STICKY
    }

    // The cancel path: discards the recording and brings back the idle controls
    fun resetRecording() {
        if (timer != null) timer!!.cancel()
        isRecording = false
        runInBackground(StopRecordingAction(this))
        showIdleControls()
    }

    // A tap opens the child menu beside the bubble, the next closes it; after a drag the bubble only fades again
    fun toggleMenu() {
        // The menu opens only on a genuine click while it is hidden. Every other case closes the
        // menu and restarts the fade.
        val open = isClick && childView?.visibility != View.VISIBLE
        isClick = false
        if (!open) {
            closeMenu()
            updateFloatingPosition()
            return
        }
        val params = floatingView!!.getLayoutParams() as WindowManager.LayoutParams
        val childParams = childView!!.getLayoutParams() as WindowManager.LayoutParams
        childParams.y = params.y
        // The menu opens on the side facing the screen centre. Example: on a screen 1080 wide with
        // the bubble at x 940, which is past 540, the menu is placed at 940 minus its own width.
        if (params.x > screenSize.x / 2) childParams.x = params.x - childView!!.getWidth()
        else childParams.x = params.x + floatingView!!.getWidth()
        windowManager!!.updateViewLayout(childView, childParams)
        childView?.makeVisible()
        // The pending fade is cancelled so the bubble stays at full size while the menu is open.
        floatingView?.animate()?.cancel()
        isMenuOpen = true
    }

    fun setDurationText(seconds: Int) {
        floatingDuration?.text = getFormattedDuration(seconds)
    }

    /**
     * true shows the whole videoPath, false shows only its file name, inserted into the
     * record_successful format string.
     */
    fun showSavedToast(isVideo: Boolean) {
        val name = if (isVideo) videoPath else videoPath.getFileNameFromPath()
        this.showToast(
            String.format(getString(R.string.record_successful), name),
            1
        )
    }

    /**
     * The flag and the timer are cleared first. The recorder is then handed to RecordingStopTask
     * on a background thread, which also nulls mediaRecorder. The overlay and the time listeners
     * are reset immediately, without waiting for the save.
     */
    fun stopRecording() {
        isRecording = false
        if (timer != null) timer!!.cancel()
        if (mediaRecorder != null) {
            runInBackground(
                RecordingStopTask(mediaRecorder!!, this)
            )
        }
        showIdleControls()
        elapsedSeconds = 0
        setDurationText(0)
        postTimeEvent()
    }

    // The idle notification and floating controls, brought back when a recording stops or is cancelled
    fun showIdleControls() {
        // Rebuilds the idle notification in place of the recording one.
        buildFloatingNotification(
            this, notificationManager!!, floatingRemoteViews!!
        )

        // A null floatingDuration means the overlay was never inflated, so only the notification
        // is reset.
        if (floatingDuration != null) {
            floatingView?.makeVisible()
            floatingDuration!!.makeInvisible()
            floatingIcon!!.makeVisible()
            childIcon1!!.setImageResource(R.drawable.ic_record_white)
            childIcon2!!.setImageResource(R.drawable.ic_home_white_vector)
            childIcon2!!.makeVisible()
        }
    }

    /**
     * Hides the close target and scales it to zero in both axes.
     */
    fun hideClose() {
        isCloseVisible = false
        closeView?.makeInvisible()
        closeView?.setScaleX(0.0f)
        closeView?.setScaleY(0.0f)
    }

    /**
     * floatingIcon is dereferenced without a check, so this must run only after the overlay views
     * have been inflated.
     */
    fun closeMenu() {
        isMenuOpen = false
        if (childView != null) {
            childView?.makeInvisible()
        }
        floatingIcon!!.setImageResource(R.drawable.ic_game)
    }

    /**
     * actionType 1 marks a screenshot request and adds the ACTION_TYPE extra. Any other value,
     * such as 0 for recording, sends no extra. ResultCallbackHolder holds a single callback, so
     * each request overwrites the previous one. NEW_TASK is needed because the activity is started
     * from a service context.
     */
    fun requestPermission(actionType: Int, callback: (Boolean) -> Unit) {
        EventBus.getDefault().post(ResumeEvent())
        ResultCallbackHolder.callback =
            callback
        val intent = Intent(this, PermissionActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        if (actionType == 1) {
            intent.putExtra("com.qualedex.game.recorder.ACTION_TYPE", 1)
        }
        startActivity(intent)
    }

    // Snaps the floating button to the nearest horizontal edge and stores its position
    fun snapToEdge(x: Int) {
        val view = floatingView
        if (view == null || !view.isAttachedToWindow()) return
        val params = view.getLayoutParams() as WindowManager.LayoutParams
        // Example: with a screen width of 1080, an x of 540 or less snaps to 0, and 541 or more
        // snaps to 1080 minus the bubble width. The final position is persisted for the next
        // start.
        if (x <= screenSize.x / 2) params.x = 0
        else params.x = screenSize.x - view.getWidth()
        windowManager!!.updateViewLayout(floatingView, params)
        PreferenceStore.setFloatingX(this, params.x)
        PreferenceStore.setFloatingY(this, params.y)
    }

    /**
     * Two seconds after any interaction, the bubble slides 20px toward its nearer edge, fades to
     * 0.6 and shrinks to 0.7. The earlier animation is cancelled first so fades do not stack.
     * Nothing happens while the menu is open or when the overlay is not attached.
     */
    fun updateFloatingPosition() {
        val view = floatingView
        if (view == null || !view.isAttachedToWindow() || !canDrawOverlays()) return
        val params = view.getLayoutParams() as WindowManager.LayoutParams
        if (!isMenuOpen) {
            view.animate().cancel()
            val anim = view.animate()
            if (params.x > screenSize.x / 2) anim.translationX(20.0f)
            else anim.translationX(-20.0f)
            anim.alpha(0.6f).scaleX(0.7f).scaleY(0.7f)
            anim.setStartDelay(2000)
            anim.start()
        }
    }

    /**
     * path is either a file path or a content Uri string, depending on how the media was saved.
     */
    fun openNotificationActivity(path: String, isVideo: Boolean) {
        val intent = Intent(this, NotificationActivity::class.java)
        intent.putExtra("path", path)
        intent.putExtra("is_video", isVideo)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * Uses TYPE_APPLICATION_OVERLAY from Android O and TYPE_PHONE before it. FLAG_NOT_FOCUSABLE
     * keeps key input with the app underneath. TOP|START gravity makes x and y offsets from the
     * top-left corner, which the edge snapping and the menu placement rely on.
     */
    fun createLayoutParams(width: Int, height: Int): WindowManager.LayoutParams {
        val type = if (isOAbove()) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_PHONE
        }
        val params = WindowManager.LayoutParams(
            width, height, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        )
        params.gravity = Gravity.TOP or Gravity.START
        return params
    }

    /**
     * Posts the recording flag and the pause flag to EventBus.
     */
    fun postEvents() {
        EventBus.getDefault().post(ToggleEvent(isRecording))
        EventBus.getDefault().post(MuteEvent(isPaused))
    }

    fun postTimeEvent() {
        EventBus.getDefault().post(TimeEvent(elapsedSeconds))
    }

    /**
     * On Android N and above, pauses or resumes the recorder and flips isPaused. The child icon
     * then shows the action the next tap will perform. The notification button is relabelled to
     * match, e.g. paused shows "resume" with the green record icon, and is reposted under id 11.
     * MuteEvent is posted only when that notification is posted. Every exception, including one
     * from pausing a recorder in the wrong state, is swallowed.
     */
    fun toggleRecordingPause() {
        try {
            if (isNAbove()) {
                if (isPaused) {
                    mediaRecorder?.resume()
                    childIcon2!!.setImageResource(R.drawable.ic_pause_white)
                } else {
                    mediaRecorder?.pause()
                    childIcon2!!.setImageResource(R.drawable.ic_record_white)
                }
                isPaused = !isPaused
            }

            val iconRes = if (isPaused) {
                R.drawable.ic_record_green
            } else {
                R.drawable.ic_pause_green
            }
            val label = if (isPaused) {
                getString(R.string.resume)
            } else {
                getString(R.string.pause)
            }

            // On the first toggle, the recording layout and its builder are created and replace
            // the idle builder.
            if (recordingRemoteViews == null) {
                recordingRemoteViews =
                    createRemoteViews(this, R.layout.notification_recording)
                notificationBuilder =
                    buildRecordingNotification(
                        this, notificationManager!!, recordingRemoteViews!!
                    )
            }

            recordingRemoteViews?.setTextViewText(R.id.nt_pause_recording, label)
            recordingRemoteViews?.setTextViewCompoundDrawablesRelative(
                R.id.nt_pause_recording, 0, iconRes, 0, 0
            )

            if (notificationManager != null) {
                if (notificationBuilder != null) {
                    notificationManager!!.notify(
                        11, notificationBuilder!!.build()
                    )
                    EventBus.getDefault().post(MuteEvent(isPaused))
                    return
                }
            }
            return
        } catch (ignored: Exception) {
        }
    }

    /**
     * Before Android M the overlay permission is granted at install, so the answer is true. From M
     * on, Settings is asked, and any exception counts as not allowed.
     */
    fun canDrawOverlays(): Boolean {
        var isAllowed = true
        if (isMAbove()) {
            isAllowed = false
            try {
                isAllowed = Settings.canDrawOverlays(this)
            } catch (ignored: Exception) {
            }
        }
        return isAllowed
    }

    /**
     * Mirrors the projection into an RGBA_8888 ImageReader at the real display size, holding at
     * most 2 images. If mediaProjection is null, virtualDisplay becomes null and no frames arrive.
     */
    fun setupScreenshotCapture() {
        val metrics = getResources().getDisplayMetrics()
        val density = metrics.densityDpi
        val flags = DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC or
                DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY
        captureSize = Point()
        windowManager!!.getDefaultDisplay().getRealSize(captureSize)
        imageReader?.close()
        imageReader = ImageReader.newInstance(
            captureSize!!.x, captureSize!!.y, PixelFormat.RGBA_8888, 2
        )

        virtualDisplay = mediaProjection?.createVirtualDisplay(
            "Screenshot", captureSize!!.x, captureSize!!.y, density, flags, imageReader?.getSurface(),
            null, null
        )
        imageReader?.setOnImageAvailableListener(ScreenshotListener(), handler)
    }

    /**
     * Requests a screenshot with actionType 1 and ScreenshotTaker as the callback.
     */
    fun startScreenshot() {
        requestPermission(
            1, ScreenshotTaker(this)
        )
    }

    /**
     * Releases the display and detaches the stop callback before stopping the projection. A
     * failure from stop is ignored, so callers always continue.
     */
    fun releaseProjection() {
        if (virtualDisplay != null) virtualDisplay!!.release()
        if (projectionCallback != null) {
            mediaProjection?.unregisterCallback(projectionCallback)
        }

        try {
            mediaProjection?.stop()
        } catch (ignored: Exception) {
        }
    }

    /**
     * The MediaStore copy used on Android Q and above. A row is inserted with the file name, the
     * MIME type from the extension and the recording resolution. The file bytes are then streamed
     * into it, and the resulting content Uri is what NotificationActivity receives. If the insert
     * returns null, an error toast is shown and nothing is copied.
     */
    fun saveVideo() {
        val videosCollection: Uri
        videosCollection = MediaStore.Video.Media.getContentUri(
            MediaStore.VOLUME_EXTERNAL_PRIMARY
        )

        val videoName = videoPath.getFileNameFromPath()
        val videoDetails = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, videoName)
            put(MediaStore.MediaColumns.TITLE, videoName)
            put(MediaStore.MediaColumns.MIME_TYPE, videoName.getTypeOfExtension())
            put(MediaStore.Video.VideoColumns.RESOLUTION, resolution)
        }

        val uri = contentResolver.insert(videosCollection, videoDetails)
        if (uri == null) {
            showErrorToast(getString(R.string.unknown_error))
            return
        }
        val output = contentResolver.openOutputStream(uri)
        val stream = openInputStreamSync(this, videoPath)
        stream!!.use { output!!.use { stream.copyTo(it, DEFAULT_BUFFER_SIZE) } }
        openNotificationActivity(uri.toString(), true)
        showSavedToast(false)
    }

    /**
     * When the projection stops and a virtual display exists, the projection is released on a
     * background thread.
     */
    inner class ProjectionStopCallback : MediaProjection.Callback() {
        public override fun onStop() {
            if (virtualDisplay == null) return
            runInBackground {
                releaseProjection()
            }
        }
    }

    /**
     * Releases the display on the handler thread and unregisters itself there, so it acts at most
     * once per registration.
     */
    inner class ProjectionReleaseCallback : MediaProjection.Callback() {
        public override fun onStop() {
            handler?.post {
                virtualDisplay?.release()
                mediaProjection?.unregisterCallback(this@ProjectionReleaseCallback)
            }
        }
    }

    /**
     * Turns captured frames into a JPEG at screenshotPath, hands the gallery registration to a
     * background task and shows the bubble again.
     */
    inner class ScreenshotListener : ImageReader.OnImageAvailableListener {
        override fun onImageAvailable(reader: ImageReader) {
            // For a screenshot taken outside a recording, the projection is no longer needed, so
            // StopProjectionTask is posted.
            if (!isRecording) {
                handler?.post(
                    StopProjectionTask(
                        this@GameService
                    )
                )
            }

            // The listener is detached on the first callback, so later frames from the virtual
            // display do not enter here again. Rotation tracking also stops.
            orientationListener?.disable()
            imageReader?.setOnImageAvailableListener(null, null)
            // Only the first two frames are handled
            if (captureCount > 1) return
            captureCount++
            val image = imageReader?.acquireLatestImage()
            var bitmap: Bitmap? = null
            var out: FileOutputStream? = null
            if (image == null) return
            val planes = image.getPlanes()
            val buffer = planes[0].getBuffer()
            val pixelStride = planes[0].getPixelStride()
            val rowStride = planes[0].getRowStride()

            // Row padding widens the bitmap beyond the capture width
            val width =
                captureSize!!.x + (rowStride - pixelStride * captureSize!!.x) / pixelStride
            bitmap = Bitmap.createBitmap(
                width, captureSize!!.y, Bitmap.Config.ARGB_8888
            )
            bitmap.copyPixelsFromBuffer(buffer)
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, captureSize!!.x, captureSize!!.y)

            // The frame is written at JPEG quality 100, and the media scanner broadcast announces
            // the new file.
            out = FileOutputStream(screenshotPath)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            val file = File(screenshotPath)
            val scanIntent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
            scanIntent.setData(Uri.fromFile(file))
            this@GameService.sendBroadcast(scanIntent)

            // On Android Q and above, the image is inserted into MediaStore and the viewer opens
            // with the returned Uri. Before Q, the file is scanned and the viewer opens only for
            // the first processed frame. StartEvent is posted in both cases.
            val saveTask: () -> Unit = {
                if (isQAbove()) {
                    val insertedUri: Uri? = insertImage(screenshotPath)
                    if (insertedUri == null) {
                        this@GameService.showErrorToast(
                            this@GameService.getString(R.string.unknown_error)
                        )
                    } else {
                        openNotificationActivity(insertedUri.toString(), false)
                    }
                } else {
                    MediaScannerConnection.scanFile(
                        getApplicationContext(),
                        arrayOf(screenshotPath),
                        arrayOf(screenshotPath.getTypeOfExtension()),
                        NoOpScanListener.instance
                    )
                    if (captureCount == 1) openNotificationActivity(screenshotPath, false)
                }
                EventBus.getDefault().post(StartEvent())
            }

            runInBackground(saveTask)
            floatingView?.makeVisible()

            if (out != null) {
                try {
                    out.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            // Recycling the bitmap and closing the image returns the buffer to the reader, which
            // holds only two images.
            bitmap?.recycle()
            image.close()
        }
    }
}
