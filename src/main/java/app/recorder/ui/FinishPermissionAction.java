/*
 * Last step of the audio-permission flow, handed to showHeadphoneWarning by
 * RecordAudioPermissionHandler. It finishes the PermissionActivity reached through two holder
 * links, then reports true to the shared ResultCallbackHolder.callback when one is set.
 */
package app.recorder.ui;

import app.files.ops.ResultCallbackHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FinishPermissionAction extends Lambda<Unit> implements Function0<Unit> {
    public final RecordAudioPermissionHandler holder;

    public FinishPermissionAction(RecordAudioPermissionHandler recordAudioPermissionHandler) {
        super(0);
        this.holder = recordAudioPermissionHandler;
    }

    @Override
    public Unit invoke() {
        this.holder.holder.activity.finish();
        Function1<Boolean, Unit> callback = ResultCallbackHolder.callback;
        if (callback != null) {
            Unit result = callback.invoke(Boolean.TRUE);
        }
        return Unit.INSTANCE;
    }
}
