/*
 * Runs with the result of the screenshot permission request. When it is granted, it prepares a
 * timestamped JPEG path and gets a MediaProjection from the stored intent extras. It then hands
 * off to the service's screenshot setup, turning on orientation tracking and registering a release
 * callback.
 */
package app.recorder

import android.os.Handler
import android.media.projection.MediaProjectionManager
import android.content.Intent
import androidx.core.content.getSystemService
import app.files.ops.IntentHolder
import app.files.ops.PreferenceStore
import app.files.ops.getTimestampFileName
import app.files.ops.isQAbove
import app.files.ops.makeInvisible
import app.files.ops.makeVisible
import app.files.ops.showToast
import com.qualedex.game.recorder.R
import com.qualedex.game.recorder.service.GameService
import java.io.File

class ScreenshotTaker(val service: GameService) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        if (result) {
            val extras = IntentHolder.intent!!
            service.captureCount = 0
            // The handler is reused across captures and is created only the first time.
            if (service.handler == null) {
                // create a new handler
                service.handler = Handler()
            }
            val path = if (isQAbove()) {
                service.cacheDir.toString()
            } else {
                val saveDir = PreferenceStore.getSaveScreenShotFolder(service)
                val file = File(saveDir)
                // Below Q, a folder that is missing and cannot be created with mkdirs stops the
                // capture with a toast before the floating view is hidden.
                if (!file.exists() && !file.mkdirs()) {
                    val string = service.getString(R.string.cannot_take_screenshot)
                    service.showToast(string)
                    return
                }
                file.absolutePath
            }
            service.floatingView?.makeInvisible()
            service.screenshotPath = "$path/${getTimestampFileName()}.jpg"
            val resultData = extras.getParcelableExtra<Intent>("INTENT_DATA")
            val resultCode = extras.getIntExtra("INTENT_RESULT", -1)
            val manager = service.getSystemService<MediaProjectionManager>()!!
            service.projectionManager = manager
            // If getting the projection throws, the floating view hidden above is shown again so
            // the overlay does not stay gone.
            try {
                service.mediaProjection = manager.getMediaProjection(resultCode, resultData!!)
            } catch (e: Exception) {
                // the projection is left as it was
                service.floatingView?.makeVisible()
                service.showToast(service.getString(R.string.cannot_take_screenshot))
                return
            }

            // Setup runs only when a projection was obtained; the orientation listener is enabled
            // only if it can detect orientation.
            if (service.mediaProjection != null) {
                service.setupScreenshotCapture()
                if (service.orientationListener != null && service.orientationListener!!.canDetectOrientation()) {
                    service.orientationListener!!.enable()
                }
                service.mediaProjection?.registerCallback(service.ProjectionReleaseCallback(), null)
            }

        } else {
            val string = service.getString(R.string.cannot_take_screenshot)
            service.showToast(string)
        }
    }
}
