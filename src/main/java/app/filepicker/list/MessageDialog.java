/*
 * Builds a confirm-style message dialog. Its positive button goes through ConfirmClickListener,
 * which dismisses the dialog and then runs the callback. The constructor takes an optional message
 * or a fallback string resource, the button labels and a defaults mask. Its last step stores the
 * built dialog in alertDialog, which the listener reads when clicked.
 */
package app.filepicker.list;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.files.ops.StorageUtilsKt;

import com.qualedex.game.recorder.R;

import androidx.appcompat.app.AlertDialog;

public final class MessageDialog
{
    /**
     * Read by ConfirmClickListener to dismiss the dialog, and assigned as the constructor's final
     * step.
     */
    public AlertDialog alertDialog;
    
    public final Function0<Unit> callback;
    
    public MessageDialog(final Activity activity, String string, int n, int n2, int n3, final Function0 callback, final int defaultsMask) {
        // Each set bit in defaultsMask replaces the matching argument with its default value
        if ((defaultsMask & 2) != 0) {
            // For example, a mask of 0x1E ignores all four passed values, giving the
            // confirm_delete text with yes and no buttons.
            string = "";
        }
        if ((defaultsMask & 4) != 0) {
            n = R.string.confirm_delete;
        }
        if ((defaultsMask & 8) != 0) {
            n2 = R.string.yes;
        }
        if ((defaultsMask & 0x10) != 0) {
            n3 = R.string.no;
        }
        // Null checks run after the defaults are applied, so a null message passes when bit 2 is
        // set.
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(string, "message");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.callback = callback;
        final View inflate = activity.getLayoutInflater().inflate(R.layout.message_dialog, null);
        Intrinsics.checkNotNullExpressionValue(inflate, "view");
        final TextView textView = (TextView)inflate.findViewById(R.id.tv_message);
        Intrinsics.checkNotNullExpressionValue(textView, "view.tv_message");
        String string2 = string;
        // An empty message, whether passed in or set by the mask, falls back to the text of
        // resource n.
        if (string.length() == 0) {
            string2 = activity.getResources().getString(n);
        }
        textView.setText(string2);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(n2, new ConfirmClickListener(this));
        // A negative label of 0 leaves the dialog with only the confirm button.
        if (n3 != 0) {
            builder.setNegativeButton(n3, null);
        }
        final AlertDialog dialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(dialog, "builder.create()");
        // No init action is passed, since the button wiring was already done on the builder.
        StorageUtilsKt.setupDialog(activity, inflate, dialog, 0, "", null);
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(-12303292));
        }
        this.alertDialog = dialog;
    }
}
