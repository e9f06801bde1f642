/*
 * Prepares a create-folder dialog after setup. It brings up the keyboard on the name field and
 * attaches CreateFolderClickListener to the OK button. It keeps the dialog, the owning
 * CreateFolderDialog and the inflated view, so the listener can reach the field, the parent path
 * and the dialog through it.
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

public final class CreateFolderInit extends Lambda<Unit> implements Function0<Unit>
{
    public final AlertDialog dialog;
    public final CreateFolderDialog folderDialog;
    public final View view;
    
    public CreateFolderInit(final AlertDialog dialog, final CreateFolderDialog folderDialog, final View view) {
        super(0);
        this.dialog = dialog;
        this.folderDialog = folderDialog;
        this.view = view;
    }
    
    @Override
    public Unit invoke() {
        final AlertDialog dialog = this.dialog;
        final View view = this.view;
        Intrinsics.checkNotNullExpressionValue(view, "view1");
        final EditText editText = (EditText)view.findViewById(R.id.et_folder_name);
        Intrinsics.checkNotNullExpressionValue(editText, "view1.et_folder_name");
        StorageUtilsKt.showKeyboard(dialog, editText);
        // getButton returns null until the dialog has been shown, so this must run after show. A
        // listener set on the button view overrides the default one that would close the dialog on
        // every click.
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new CreateFolderClickListener(this));
        return Unit.INSTANCE;
    }
}
