/*
 * Result callback for the record-audio request that ScreenCapturePermissionHandler makes. A denial
 * first turns the AUDIO preference off, and the flow then continues either way. If IntentHolder
 * has no intent yet, it asks for screen capture. If headphones are plugged in and audio is on, it
 * shows the headphone warning. Otherwise it finishes the activity and reports true through
 * ResultCallbackHolder.callback.
 */
package app.recorder.ui;

import android.content.SharedPreferences;
import android.media.projection.MediaProjectionManager;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import app.files.ops.IntentHolder;
import app.files.ops.PreferenceStore;
import app.files.ops.ResultCallbackHolder;
import app.files.ops.StorageUtilsKt;

import com.qualedex.game.recorder.PermissionActivity;
import com.qualedex.game.recorder.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class RecordAudioPermissionHandler extends Lambda<Unit> implements Function1<Boolean, Unit> {
    public final ScreenCapturePermissionHandler holder;

    public RecordAudioPermissionHandler(ScreenCapturePermissionHandler screenCapturePermissionHandler) {
        super(1);
        this.holder = screenCapturePermissionHandler;
    }

    @Override
    public Unit invoke(Boolean obj) {
        // Denial turns AUDIO off and shows a toast instead of aborting the recording.
        if (!obj.booleanValue()) {
            PermissionActivity permissionActivity = this.holder.activity;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(permissionActivity);
            preferences.edit().putBoolean("AUDIO", false).apply();
            PermissionActivity permissionActivity2 = this.holder.activity;
            String string = permissionActivity2.getString(R.string.audio_disabled);
            StorageUtilsKt.showToast(permissionActivity2, string, Toast.LENGTH_SHORT);
        }
        // A missing stored intent takes priority over the headphone check, so the warning is
        // skipped on this path. The consent result comes back with request code 17.
        if (IntentHolder.intent == null) {
            PermissionActivity permissionActivity3 = this.holder.activity;
            MediaProjectionManager mediaProjectionManager = permissionActivity3.projectionManager;
            permissionActivity3.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 17);
        } else if (StorageUtilsKt.isHeadphonePlugged(this.holder.activity) && PreferenceStore.isAudioOn(this.holder.activity)) {
            // FinishPermissionAction repeats the finish-and-report steps of the else branch,
            // deferred until showHeadphoneWarning runs it.
            this.holder.activity.showHeadphoneWarning(new FinishPermissionAction(this));
        } else {
            this.holder.activity.finish();
            // The callback is a shared static field; when it is null, the activity still finishes
            // but no result is reported.
            Function1<Boolean, Unit> callback = ResultCallbackHolder.callback;
            if (callback != null) {
                Unit result = callback.invoke(Boolean.TRUE);
            }
        }
        return Unit.INSTANCE;
    }
}
