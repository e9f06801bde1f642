/*
 * Shared cancel listener for the write-permission dialog. It reports false to the callback waiting
 * in PendingCallbackHolder and then clears that callback. A cancelled request is therefore
 * answered at most once, and a later request starts clean.
 */
package app.filepicker.list;

import android.content.DialogInterface;

import app.files.ops.PendingCallbackHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class WriteDialogCancelListener implements DialogInterface.OnCancelListener {

    public static final WriteDialogCancelListener INSTANCE = new WriteDialogCancelListener();

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        Function1<? super Boolean, Unit> callback = PendingCallbackHolder.callback;
        if (callback != null) {
            Unit unit = callback.invoke(Boolean.FALSE);
        }
        // Cleared even when it was already null.
        PendingCallbackHolder.callback = null;
    }
}
