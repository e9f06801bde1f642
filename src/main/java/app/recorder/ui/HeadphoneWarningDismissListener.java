/*
 * Dismiss handler for the headphone warning dialog that records whether the warning should appear
 * again. It reads the checkbox from the dialog's view and writes the HEADPHONE_WARNING flag to the
 * activity's default shared preferences.
 */
package app.recorder.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.preference.PreferenceManager;

import com.qualedex.game.recorder.PermissionActivity;
import com.qualedex.game.recorder.R;

import kotlin.jvm.functions.Function0;

public final class HeadphoneWarningDismissListener implements DialogInterface.OnDismissListener {
    public final PermissionActivity activity;
    public final Function0 callback;
    public final View view;

    public HeadphoneWarningDismissListener(PermissionActivity permissionActivity, View view, Function0 function0) {
        this.activity = permissionActivity;
        this.view = view;
        this.callback = function0;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        PermissionActivity permissionActivity = this.activity;
        CheckBox checkBox = (AppCompatCheckBox) this.view.findViewById(R.id.checkbox);
        // The value is inverted, so a ticked box stores false and an unticked box stores true.
        boolean showWarning = !checkBox.isChecked();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(permissionActivity);
        // apply writes asynchronously, so the value is visible in memory at once but may not yet
        // be on disk when onDismiss returns.
        preferences.edit().putBoolean("HEADPHONE_WARNING", showWarning).apply();
    }
}
