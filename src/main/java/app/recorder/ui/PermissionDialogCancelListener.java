package app.recorder.ui;

import android.content.DialogInterface;
import android.view.View;

import com.qualedex.game.recorder.PermissionActivity;

import kotlin.jvm.functions.Function0;

/**
 * Cancel handler for a permission dialog that finishes the PermissionActivity and then runs the
 * given callback.
 */
public final class PermissionDialogCancelListener implements DialogInterface.OnCancelListener {
    public final PermissionActivity activity;
    public final Function0 callback;
    public final View view;

    public PermissionDialogCancelListener(PermissionActivity permissionActivity, View view, Function0 function0) {
        this.activity = permissionActivity;
        this.view = view;
        this.callback = function0;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.finish();
        // The callback runs after finish has been requested and is invoked without a null check,
        // so it must be non-null.
        this.callback.invoke();
    }
}
