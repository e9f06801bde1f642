/*
 * Sets up and starts a screen recording once the recording permission request has been answered,
 * sharing all of its state through fields on the GameService it was given. When permission is
 * granted, it picks an output folder and works out an even-sized encoding frame from the screen's
 * aspect ratio and the resolution setting. It then checks that the microphone can record,
 * configures and prepares a MediaRecorder, and gets a MediaProjection from the stored intent
 * extras to mirror the screen into the recorder's surface. Finally it either hands off to a
 * countdown or starts recording, the timer and the floating controls. Any failure resets the
 * service and shows a toast, and a refusal posts stop events.
 */
package app.recorder

import android.app.NotificationManager
import android.content.Intent
import android.graphics.Point
import android.hardware.display.VirtualDisplay
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.os.ParcelFileDescriptor
import android.system.ErrnoException
import android.view.Display
import android.view.WindowManager
import androidx.core.content.getSystemService
import androidx.documentfile.provider.DocumentFile
import app.ads.buildRecordingNotification
import app.ads.createRemoteViews
import app.data.model.RecordingStoppedEvent
import app.data.model.ToggleEvent
import app.files.ops.IntentHolder
import app.files.ops.PreferenceStore
import app.files.ops.getDocFile
import app.files.ops.getFileNameFromPath
import app.files.ops.getParentPath
import app.files.ops.getTimestampFileName
import app.files.ops.hasPermission
import app.files.ops.isNAbove
import app.files.ops.isOnSDCard
import app.files.ops.isQAbove
import app.files.ops.makeInvisible
import app.files.ops.makeVisible
import app.files.ops.showErrorToast
import app.files.ops.showToast
import com.qualedex.game.recorder.R
import com.qualedex.game.recorder.service.GameService
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.Timer
import kotlin.math.max
import kotlin.math.min

/**
 * Runs with the result of the recording permission request and sets up the recording when it was granted.
 */
class RecordingStarter(val service: GameService) : (Boolean) -> Unit {
    override fun invoke(yes: Boolean) {
        if (yes) {
            // IntentHolder.intent must already hold the projection result extras, INTENT_DATA and
            // INTENT_RESULT; they are read only after prepare() succeeds.
            val extras = IntentHolder.intent!!
            service.notificationManager = service.getSystemService<NotificationManager>()!!
            service.recordingRemoteViews =
                createRemoteViews(service, R.layout.notification_recording)
            // On Q and above the file goes to the app cache directory; otherwise it goes to the
            // folder set in preferences, and mkdir creates only its last level.
            val path: String = isQAbove().let {
                if (it) {
                    service.cacheDir.toString()
                } else {
                    val saveRecordingsFolder = PreferenceStore.getSaveRecordingsFolder(service)
                    File(saveRecordingsFolder).also { it2 ->
                        if (!it2.exists()) {
                            it2.mkdir()
                        }
                    }.absolutePath
                }
            }
            val display: Display =
                service.getSystemService<WindowManager>()!!.defaultDisplay
            val size: Point = Point()
            display.getRealSize(size)
            // The display's rotation is mapped through service.rotationMap, and the branches below
            // compare the result with 0, 90, 180 and 270.
            val rotation: Int = service.rotationMap[display.rotation]
            val shortSide: Int = PreferenceStore.getResolution(service)!!.toInt()
            // Long side over short side, so the ratio is at least 1 and longSide is never below the
            // resolution setting. E.g. 2000x1000 with resolution 720 gives 2.0 and longSide = 1440.
            val aspectRatio: Double =
                max(size.x, size.y).toDouble() / min(size.x, size.y).toDouble()
            var longSide: Int =
                (PreferenceStore.getResolution(service)!!.toDouble() * aspectRatio).toInt()
            // The long side is kept even, e.g. an 800x1000 screen gives a ratio of 1.25, so a
            // resolution of 700 gives 875, which becomes 876.
            if (longSide % 2 == 1) {
                longSide++
            }
            val audioRecord = AudioRecord(
                MediaRecorder.AudioSource.MIC, 44100, 16, 1,
                44100
            )
            // checks whether the microphone can be used
            var ok: Boolean = try {
                // The mic counts as usable only if the state is 1 before startRecording and 3
                // after it; an exception gives false, and the probe recorder is released in every
                // case before MediaRecorder is set up.
                var available = audioRecord.recordingState == 1
                audioRecord.startRecording()
                if (audioRecord.recordingState != 3) {
                    audioRecord.stop()
                    available = false
                }
                audioRecord.stop()
                available
            } catch (e: Exception) {
                false
            } finally {
                audioRecord.release()
            }
            val width: Int
            val height: Int
            // Rotation 0 or 180 gives a portrait frame: a short side of 720 and a long side of
            // 1440 give 720 wide and 1440 high, while 90 or 270 gives 1440x720.
            if (rotation == 180 || rotation == 0) {
                width = min(shortSide, longSide)
                height = max(shortSide, longSide)
            } else {
                width = max(shortSide, longSide)
                height = min(shortSide, longSide)
            }
            val mediaRecorder = MediaRecorder()
            mediaRecorder.setVideoEncodingBitRate(PreferenceStore.getBitRate(service)!!.toInt())
            // Audio is added only when the audio setting, permission 2 and the probe all agree; if
            // only the probe failed, recording goes on silently after a toast.
            if (PreferenceStore.isAudioOn(service)
                && service.hasPermission(2)
            ) {
                if (ok) {
                    mediaRecorder.setAudioSamplingRate(44100)
                    mediaRecorder.setAudioEncodingBitRate(128000)
                    mediaRecorder.setAudioChannels(1)
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
                } else {
                    service.showToast(
                        service.getString(R.string.cannot_use_mic)
                    )
                }
            }
            // MediaRecorder takes its sources before setOutputFormat and its encoders, size and
            // frame rate after it, so the audio source is set above and the AAC encoder below
            // under the same condition.
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            mediaRecorder.setVideoSize(width, height)
            if (PreferenceStore.isAudioOn(service)
                && service.hasPermission(2) && ok
            ) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            }
            mediaRecorder.setVideoFrameRate(PreferenceStore.getFrameRate(service)!!.toInt())

            // The orientation setting chooses the rotation hint written to the MP4 and the size
            // label. Case 1 always puts the short side first: 720x1440 at rotation 0 gets hint 0
            // and "720x1440", and at rotation 90 the 1440x720 frame gets hint 90 but still
            // "720x1440".
            when (PreferenceStore.getOrientation(service)!!.toInt()) {
                1 -> {
                    mediaRecorder.setOrientationHint(
                        if (rotation == 0 || rotation == 180) {
                            0
                        } else {
                            90
                        }
                    )
                    val minSize = min(width, height)
                    val maxSize2 = max(width, height)
                    service.resolution = "${minSize}x$maxSize2"
                }

                // Case 2 mirrors case 1: the hint is 0 when the screen is at 90 or 270 and 90
                // otherwise, and the label puts the long side first, e.g. "1440x720".
                2 -> {
                    mediaRecorder.setOrientationHint(
                        if (rotation == 90 || rotation == 270) {
                            0
                        } else {
                            90
                        }
                    )
                    val maxSize2 = max(width, height)
                    val minSize = min(width, height)
                    service.resolution = "${maxSize2}x$minSize"
                }

                else -> {
                    // Any other value adds no hint and labels the size in encoding order, width
                    // then height.
                    mediaRecorder.setOrientationHint(0)
                    service.resolution = width.toString() + "x" + height
                }
            }

            // This path is both the plain output target and, for SD cards, the source of the
            // parent folder and file name.
            service.videoPath = "$path/${getTimestampFileName()}.mp4"

            // the SD card file's descriptor, closed once prepare() has handed it to the recorder
            var outputDescriptor: ParcelFileDescriptor? = null
            // Below Q, a path on the SD card is written through a DocumentFile created in the
            // parent folder and opened for writing; if any step fails, including a null document
            // or descriptor, the recorder falls back to the plain path.
            if (!isQAbove() && isOnSDCard(service, service.videoPath)) {
                val parentUri = getDocFile(service, service.videoPath.getParentPath())
                val documentFile: DocumentFile? = parentUri?.createFile(
                    "",
                    service.videoPath.getFileNameFromPath()
                )
                try {
                    val contentResolver = service.contentResolver
                    val uri = documentFile!!.uri
                    val openFileDescriptor: ParcelFileDescriptor? =
                        contentResolver.openFileDescriptor(uri, "w")
                    outputDescriptor = openFileDescriptor
                    mediaRecorder.setOutputFile(openFileDescriptor!!.fileDescriptor)
                } catch (e: Exception) {
                    mediaRecorder.setOutputFile(service.videoPath)
                }
            } else {
                mediaRecorder.setOutputFile(service.videoPath)
            }

            // The recorder is stored on the service before prepare(), so the service holds it even
            // if a later step throws.
            service.mediaRecorder = mediaRecorder
            try {
                mediaRecorder.prepare()
                outputDescriptor?.close()
                service.projectionCallback = service.ProjectionStopCallback()
                service.projectionManager =
                    service.getSystemService<MediaProjectionManager>()!!
                val parcelableExtra = extras.getParcelableExtra<Intent>("INTENT_DATA")
                val intExtra = extras.getIntExtra("INTENT_RESULT", -1)
                // A failed getMediaProjection keeps the previous value; the later ?. calls do
                // not run, as the failure goes on to the handlers below.
                try {
                    service.mediaProjection = service.projectionManager?.getMediaProjection(
                        intExtra,
                        parcelableExtra!!
                    )
                } catch (e2: Exception) {
                    // the projection is left as it was
                    throw e2
                }
                service.mediaProjection?.registerCallback(service.projectionCallback, null)
                // The virtual display mirrors the screen into the recorder's input surface at the
                // encoding width and height and at the screen density; MediaRecorder's surface is
                // only available after prepare().
                service.virtualDisplay = service.mediaProjection?.createVirtualDisplay(
                    "GameRecorder",
                    width,
                    height,
                    service.resources.displayMetrics.densityDpi,
                    16,
                    service.mediaRecorder?.surface,
                    null as VirtualDisplay.Callback?,
                    null as Handler?
                )
                service.floatingView?.makeInvisible()

                // A countdown setting in seconds above zero shows the countdown view and passes
                // StartCountdown the total in milliseconds with 1000 ms ticks, e.g. 3 becomes
                // 3000; the return skips the start sequence below.
                if (PreferenceStore.getCountDown(service)!!.toInt() > 0) {
                    service.countdownView?.makeVisible()
                    StartCountdown(
                        service,
                        PreferenceStore.getCountDown(service)!!.toLong() * 1000,
                        1000
                    ).start()
                    return
                }

                // With no countdown, recording starts at once: the state fields are reset, events
                // are posted, and a fresh Timer runs RecordingTimerTask every second after a
                // one-second delay.
                service.toggleMenu()
                if (service.mediaRecorder != null) {
                    service.mediaRecorder!!.start()
                }
                service.elapsedSeconds = 0
                service.isRecording = true
                service.isPaused = false
                service.postEvents()
                service.postTimeEvent()
                service.timer = Timer()
                service.timer?.scheduleAtFixedRate(RecordingTimerTask(service), 1000, 1000)
                if (service.floatingDuration != null) {
                    service.floatingIcon!!.makeInvisible()
                    service.floatingDuration!!.makeVisible()
                    service.childIcon1!!.setImageResource(R.drawable.ic_stop_white)
                    service.childIcon2!!.setImageResource(R.drawable.ic_pause_white)
                    // MediaRecorder.pause needs Android N, so the pause icon is hidden on older
                    // versions.
                    if (!isNAbove()) {
                        service.childIcon2!!.makeInvisible()
                    }
                }
                service.countdownView?.makeInvisible()
                if (!PreferenceStore.isHideFloatRecording(service)) {
                    service.floatingView?.makeVisible()
                }
                service.notificationBuilder = buildRecordingNotification(
                    service, service.notificationManager!!,
                    service.recordingRemoteViews!!
                )
            } catch (e4: ErrnoException) {
                service.resetRecording()
                val string: String = service.getString(R.string.not_enough_storage)
                service.showToast(string)
            } catch (e: Exception) {
                service.resetRecording()
                val string: String = e.toString()
                service.showErrorToast(string)
            }
        } else {
            // On refusal, both events are posted so that listeners also see recording as off.
            service.isRecording = false
            val string: String = service.getString(R.string.cannot_start_the_recording)
            service.showToast(string)
            EventBus.getDefault().post(ToggleEvent(service.isRecording))
            EventBus.getDefault().post(RecordingStoppedEvent())
        }
    }
}
