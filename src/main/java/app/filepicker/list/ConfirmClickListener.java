/*
 * Positive-button handler for MessageDialog. It closes the dialog first and then runs the dialog's
 * callback, so the confirmed action only starts after the dialog is gone.
 */
package app.filepicker.list;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener
{
    public final MessageDialog messageDialog;
    
    public ConfirmClickListener(final MessageDialog messageDialog) {
        this.messageDialog = messageDialog;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.messageDialog.alertDialog.dismiss();
        this.messageDialog.callback.invoke();
    }
}
