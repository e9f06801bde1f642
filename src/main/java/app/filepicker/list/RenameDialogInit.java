/*
 * Prepares a rename dialog after setup. It brings up the keyboard on the name field and attaches
 * RenameRecordingClickListener to the OK button. The listener reaches the field, the RenameDialog
 * and the AlertDialog through the three fields kept here.
 */
package app.filepicker.list;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import app.files.ops.StorageUtilsKt;

import com.qualedex.game.recorder.R;

import androidx.appcompat.app.AlertDialog;

public final class RenameDialogInit extends Lambda<Unit> implements Function0<Unit>
{
    public final AlertDialog dialog;
    public final RenameDialog renameDialog;
    public final View view;
    
    public RenameDialogInit(final AlertDialog dialog, final RenameDialog renameDialog, final View view) {
        super(0);
        this.dialog = dialog;
        this.renameDialog = renameDialog;
        this.view = view;
    }
    
    @Override
    public Unit invoke() {
        final AlertDialog dialog = this.dialog;
        final View view = this.view;
        Intrinsics.checkNotNullExpressionValue(view, "view1");
        final EditText editText = (EditText)view.findViewById(R.id.et_rename_recording);
        Intrinsics.checkNotNullExpressionValue(editText, "view1.et_rename_recording");
        StorageUtilsKt.showKeyboard(dialog, editText);
        // getButton gives null before the dialog is shown, so this must run after show. A listener
        // on the button itself overrides the default close-on-click, so validation failures leave
        // the dialog up.
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new RenameRecordingClickListener(this));
        return Unit.INSTANCE;
    }
}
