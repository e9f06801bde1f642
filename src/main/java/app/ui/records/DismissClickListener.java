/*
 * Dialog click listener that closes the AlertDialog it was built with, whatever dialog or button
 * fired the click.
 */
package app.ui.records;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final AlertDialog dialog;

    public DismissClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface d, int eventId) {
        this.dialog.dismiss();
    }
}
