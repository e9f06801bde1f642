/*
 * Kotlin no-argument function that tears down a recording and discards its file. It stops, resets
 * and releases the service's MediaRecorder and clears the field. It then releases the projection,
 * deletes the file at videoPath, calls postEvents and finally posts a RecordingStoppedEvent on the
 * default EventBus.
 */
package app.recorder;

import android.media.MediaRecorder;

import com.qualedex.game.recorder.service.GameService;

import app.data.model.RecordingStoppedEvent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class StopRecordingAction extends Lambda<Unit> implements Function0<Unit> {
    public final GameService service;

    public StopRecordingAction(GameService service) {
        // The 0 passed to Lambda is the function's arity.
        super(0);
        this.service = service;
    }

    @Override
    public Unit invoke() {
        try {
            MediaRecorder stopRecorder = this.service.mediaRecorder;
            if (stopRecorder != null) {
                stopRecorder.stop();
            }
            MediaRecorder resetRecorder = this.service.mediaRecorder;
            if (resetRecorder != null) {
                resetRecorder.reset();
            }
            MediaRecorder releaseRecorder = this.service.mediaRecorder;
            if (releaseRecorder != null) {
                releaseRecorder.release();
            }
        } catch (Exception ignored) {
            // a stop that fails (no data recorded yet) still frees the recorder
            if (this.service.mediaRecorder != null) {
                this.service.mediaRecorder.release();
            }
        }
        // Cleared after both the normal and the failed path, so later null checks see no recorder.
        this.service.mediaRecorder = null;
        this.service.releaseProjection();
        // File.delete returns false instead of throwing when the file is absent, and that result
        // is ignored here.
        new File(this.service.videoPath).delete();
        this.service.postEvents();
        EventBus.getDefault().post(new RecordingStoppedEvent());
        return Unit.INSTANCE;
    }
}
