/*
 * Button handler for a permission dialog that dismisses the dialog, finishes the
 * PermissionActivity and runs the given callback, in that order. The which argument is ignored, so
 * every button leads to the same result.
 */
package app.recorder.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.qualedex.game.recorder.PermissionActivity;

import kotlin.jvm.functions.Function0;

public final class PermissionDialogClickListener implements DialogInterface.OnClickListener {
    public final PermissionActivity activity;
    public final Function0 callback;
    public final AlertDialog dialog;
    public final View view;

    public PermissionDialogClickListener(AlertDialog alertDialog, PermissionActivity permissionActivity, View view, Function0 function0) {
        this.dialog = alertDialog;
        this.activity = permissionActivity;
        this.view = view;
        this.callback = function0;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Dismissing before finish keeps the dialog from outliving the window of the activity it
        // belongs to.
        this.dialog.dismiss();
        this.activity.finish();
        this.callback.invoke();
    }
}
