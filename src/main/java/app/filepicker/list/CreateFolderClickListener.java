/*
 * Checks the folder name typed into the create-folder dialog and creates that folder under the
 * dialog's parent path. It reads the field and the parent through the CreateFolderInit it was
 * built with. Creation goes through handleSafPermission with a StoragePermissionCallback when
 * needWritePermissions says so, and through File.mkdirs otherwise. Every failure shows a toast and
 * does not dismiss, so only success reaches CreateFolderDialog.completeCreate.
 */
package app.filepicker.list;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.files.ops.StorageUtilsKt;

import com.qualedex.game.recorder.R;

import java.io.File;
import java.util.Objects;

import androidx.appcompat.app.AlertDialog;

public final class CreateFolderClickListener implements View.OnClickListener
{
    public final CreateFolderInit init;
    
    public CreateFolderClickListener(final CreateFolderInit init) {
        this.init = init;
    }
    
    @Override
    public final void onClick(final View view) {
        final View view2 = this.init.view;
        Intrinsics.checkNotNullExpressionValue(view2, "view1");
        final EditText editText = (EditText)view2.findViewById(R.id.et_folder_name);
        Intrinsics.checkNotNullExpressionValue(editText, "view1.et_folder_name");
        final String trimmedText = StorageUtilsKt.getValue(editText);
        // An empty field stops here with a prompt toast, and nothing is written.
        if (trimmedText.length() == 0) {
            StorageUtilsKt.showToastById(this.init.folderDialog.activity, R.string.please_enter_a_name, Toast.LENGTH_SHORT);
        }
        else if (StorageUtilsKt.isFileNameValid(trimmedText)) {
            // Checking for an existing entry first gives a taken name its own message, instead of
            // falling through to mkdirs, which would only report false.
            if (new File(this.init.folderDialog.path, trimmedText).exists()) {
                StorageUtilsKt.showToastById(this.init.folderDialog.activity, R.string.taken_name, Toast.LENGTH_SHORT);
                return;
            }
            final CreateFolderDialog folderDialog = this.init.folderDialog;
            // Parent and name are joined with one slash; for example, parent /sdcard/Movies and
            // name clips give /sdcard/Movies/clips.
            final String string = this.init.folderDialog.path + "/" + trimmedText;
            final AlertDialog dialog = this.init.dialog;
            Intrinsics.checkNotNullExpressionValue(dialog, "this");
            Objects.requireNonNull(folderDialog);
            try {
                if (StorageUtilsKt.needWritePermissions(folderDialog.activity, string)) {
                    // On this route, creating the folder and calling completeCreate move into
                    // StoragePermissionCallback, which handleSafPermission is given to call with a
                    // boolean.
                    StorageUtilsKt.handleSafPermission(folderDialog.activity, string, new StoragePermissionCallback(folderDialog, string, dialog));
                }
                else if (new File(string).mkdirs()) {
                    folderDialog.completeCreate(dialog, string);
                }
                else {
                    StorageUtilsKt.showToastById(folderDialog.activity, R.string.unknown_error, Toast.LENGTH_SHORT);
                }
            }
            catch (Exception ex) {
                // Any exception from the permission check or from mkdirs is shown in a long toast,
                // and the dialog is not dismissed.
                StorageUtilsKt.showErrorToast(folderDialog.activity, ex.toString(), Toast.LENGTH_LONG);
            }
        }
        else {
            StorageUtilsKt.showToastById(this.init.folderDialog.activity, R.string.invalid_name, Toast.LENGTH_SHORT);
        }
    }
}
