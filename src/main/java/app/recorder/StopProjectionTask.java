/*
 * Runnable that stops the service's current MediaProjection, if one is set, reading the field when
 * it runs rather than when it is created.
 */
package app.recorder;

import android.media.projection.MediaProjection;

import com.qualedex.game.recorder.service.GameService;

public final class StopProjectionTask implements Runnable {
    public final GameService service;

    public StopProjectionTask(GameService service) {
        this.service = service;
    }

    public final void run() {
        MediaProjection mediaProjection = this.service.mediaProjection;
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
    }
}
