/*
 * Finishes folder creation after the handleSafPermission step. On true, it asks the parent
 * folder's DocumentFile to create the new directory and calls completeCreate on success. On false,
 * it does nothing. Failures show a toast and do not dismiss the create-folder dialog.
 */
package app.filepicker.list;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import app.files.ops.StorageUtilsKt;

import com.qualedex.game.recorder.R;

import androidx.appcompat.app.AlertDialog;

public final class StoragePermissionCallback extends Lambda<Unit> implements Function1<Boolean, Unit>
{
    public final CreateFolderDialog folderDialog;
    public final String newPath;
    public final AlertDialog dialog;
    
    public StoragePermissionCallback(final CreateFolderDialog folderDialog, final String newPath, final AlertDialog dialog) {
        super(1);
        this.folderDialog = folderDialog;
        this.newPath = newPath;
        this.dialog = dialog;
    }
    
    @Override
    public Unit invoke(final Boolean o) {
        if ((Boolean)o) {
            try {
                final DocumentFile docFile = StorageUtilsKt.getDocFile(this.folderDialog.activity, StorageUtilsKt.getParentPath(this.newPath));
                DocumentFile created = null;
                // A null parent DocumentFile leaves created null, so that case ends at the
                // unknown-error toast, like a failed createDirectory.
                if (docFile != null) {
                    // The directory name is taken from newPath by getFileNameFromPath; the parent
                    // came from getParentPath of the same path.
                    created = docFile.createDirectory(StorageUtilsKt.getFileNameFromPath(this.newPath));
                }
                if (created != null) {
                    this.folderDialog.completeCreate(this.dialog, this.newPath);
                }
                else {
                    StorageUtilsKt.showToastById(this.folderDialog.activity, R.string.unknown_error, Toast.LENGTH_SHORT);
                }
            }
            catch (SecurityException ex) {
                // Only a SecurityException is caught here; its text goes into a long toast.
                StorageUtilsKt.showErrorToast(this.folderDialog.activity, ex.toString(), Toast.LENGTH_LONG);
            }
        }
        return Unit.INSTANCE;
    }
}
