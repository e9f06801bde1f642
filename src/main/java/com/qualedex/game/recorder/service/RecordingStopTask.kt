/*
 * Finishes a recording on a background thread by stopping, resetting and releasing the
 * MediaRecorder and clearing the service's reference to it. On Android Q and above the video is
 * copied into MediaStore, and on older versions the file is scanned and shown. If anything throws,
 * the recorder is freed, an error toast is shown and the video file is deleted.
 */
package com.qualedex.game.recorder.service

import android.media.MediaRecorder
import android.media.MediaScannerConnection
import app.data.model.RecordingStoppedEvent
import app.recorder.MediaScanListener
import app.files.ops.getTypeOfExtension
import app.files.ops.isQAbove
import app.files.ops.showErrorToast
import java.io.File
import org.greenrobot.eventbus.EventBus
import com.qualedex.game.recorder.R

class RecordingStopTask(
    private val recorder: MediaRecorder,
    private val service: GameService
) : () -> Unit {
    public override fun invoke() {
        try {
            recorder.stop()
            recorder.reset()
            recorder.release()
            service.mediaRecorder = null
            if (isQAbove()) {
                service.saveVideo()
            } else {
                MediaScannerConnection.scanFile(
                    service.getApplicationContext(),
                    arrayOf(service.videoPath),
                    arrayOf(service.videoPath.getTypeOfExtension()),
                    MediaScanListener(service)
                )
                service.openNotificationActivity(
                    service.videoPath, true
                )
            }
        } catch (e: Exception) {
            // a stop that fails (no data recorded yet) still frees the recorder
            recorder.release()
            service.mediaRecorder = null
            service.showErrorToast(service.getString(R.string.error_cannot_save_recording))
            val videoFile = File(service.videoPath)
            videoFile.delete()
        }

        // This runs after both the success and the failure branch. The projection is therefore
        // always released, and listeners always learn that recording has ended, whether or not the
        // save worked.
        service.releaseProjection()
        service.postEvents()
        EventBus.getDefault().post(RecordingStoppedEvent())
    }
}
