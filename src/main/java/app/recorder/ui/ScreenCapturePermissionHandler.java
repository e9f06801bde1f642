/*
 * Result callback, built around a PermissionActivity, for a granted-or-denied flag. A denial shows
 * the cannot_take_screenshot toast and finishes. A grant branches on actionType: non-zero skips
 * audio, while zero requests the audio permission through RecordAudioPermissionHandler when audio
 * is on. A branch that asks for nothing more launches the MediaProjection consent screen with
 * request code 17 if IntentHolder has no intent. Otherwise it reports true through
 * ResultCallbackHolder.callback and finishes.
 */
package app.recorder.ui;

import android.media.projection.MediaProjectionManager;
import android.widget.Toast;

import app.files.ops.IntentHolder;
import app.files.ops.PreferenceStore;
import app.files.ops.ResultCallbackHolder;
import app.files.ops.StorageUtilsKt;

import com.qualedex.game.recorder.PermissionActivity;
import com.qualedex.game.recorder.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ScreenCapturePermissionHandler extends Lambda<Unit> implements Function1<Boolean, Unit> {
    public final PermissionActivity activity;

    public ScreenCapturePermissionHandler(PermissionActivity permissionActivity) {
        super(1);
        this.activity = permissionActivity;
    }

    @Override
    public Unit invoke(Boolean obj) {
        boolean booleanValue = obj.booleanValue();
        Boolean bool = Boolean.TRUE;
        if (booleanValue) {
            PermissionActivity permissionActivity = this.activity;
            int i = permissionActivity.actionType;
            // For example, actionType 1 with a stored intent reports true at once and finishes,
            // without reading any audio setting.
            if (i != 0) {
                if (IntentHolder.intent == null) {
                    MediaProjectionManager mediaProjectionManager = permissionActivity.projectionManager;
                    permissionActivity.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 17);
                } else {
                    Function1<Boolean, Unit> callback = ResultCallbackHolder.callback;
                    if (callback != null) {
                        Unit result = callback.invoke(bool);
                    }
                    // Here the callback runs before finish, which is the reverse of the order in
                    // the actionType 0 branch.
                    this.activity.finish();
                }
            } else if (i == 0) {
                if (PreferenceStore.isAudioOn(permissionActivity)) {
                    // Passing this lets the audio handler reach the same activity through its
                    // holder field.
                    this.activity.requestPermission(2, new RecordAudioPermissionHandler(this));
                } else if (IntentHolder.intent == null) {
                    MediaProjectionManager mediaProjectionManager2 = permissionActivity.projectionManager;
                    permissionActivity.startActivityForResult(mediaProjectionManager2.createScreenCaptureIntent(), 17);
                } else {
                    this.activity.finish();
                    Function1<Boolean, Unit> callback2 = ResultCallbackHolder.callback;
                    if (callback2 != null) {
                        Unit result2 = callback2.invoke(bool);
                    }
                }
            }
        } else {
            PermissionActivity permissionActivity2 = this.activity;
            // A denial ends the flow here: no audio request is made and
            // ResultCallbackHolder.callback is not called.
            StorageUtilsKt.showToastById(permissionActivity2, R.string.cannot_take_screenshot, Toast.LENGTH_SHORT);
            this.activity.finish();
        }
        return Unit.INSTANCE;
    }
}
