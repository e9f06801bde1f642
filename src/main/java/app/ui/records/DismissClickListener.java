package app.ui.records;

import android.content.DialogInterface;

import k.b.c.i_2;

/**
 * Button handler that only dismisses the given dialog, ignoring the interface and button passed
 * in.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final i_2 dialog;

    public DismissClickListener(i_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface d, int eventId) {
        this.dialog.dismiss();
    }
}
