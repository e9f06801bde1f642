package com.qualedex.game.recorder.service

import android.media.MediaRecorder
import android.media.MediaScannerConnection
import app.data.model.RecordingStoppedEvent
import app.recorder.MediaScanListener
import app.game.recorder.core.util.getMimeTypeForExtension
import app.game.recorder.core.util.isQOrLater
import app.game.recorder.core.util.showErrorToast
import java.io.File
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
            if (isQOrLater) {
                service.saveVideo()
            } else {
                MediaScannerConnection.scanFile(
                    service.getApplicationContext(),
                    arrayOf(service.videoPath),
                    arrayOf(service.videoPath.getMimeTypeForExtension()),
                    MediaScanListener(service)
                )
                service.openNotificationActivity(
                    service.videoPath, true
                )
            }
        } catch (e: Exception) {
            service.mediaRecorder = null
            service.showErrorToast(service.getString(R.string.error_cannot_save_recording))
            val nullVideoFile = File(service.videoPath)
            nullVideoFile.delete()
        }

        service.releaseProjection()
        service.postEvents()
        s.a.a.c.b().f(RecordingStoppedEvent())
    }
}
