package app.filepicker.list;

import app.files.ops.StorageUtilsKt;

import com.qualedex.game.recorder.R;

import k.b.c.i_2;

/**
 * Runs with the SAF permission result. False does nothing. True creates the folder through the
 * document file of the parent path.
 */
public final class StoragePermissionCallback extends p.l.c.i_2 implements p.l.b.l_2<Boolean, p.g>
{
    public final CreateFolderDialog folderDialog;
    public final String newPath;
    public final i_2 dialog;
    
    public StoragePermissionCallback(final CreateFolderDialog folderDialog, final String newPath, final i_2 dialog) {
        super(1);
        this.folderDialog = folderDialog;
        this.newPath = newPath;
        this.dialog = dialog;
    }
    
    @Override
    public Object d(final Object o) {
        if ((Boolean)o) {
            try {
                final k.l.a.a docFile = StorageUtilsKt.getDocFile(this.folderDialog.activity, StorageUtilsKt.getParentPath(this.newPath));
                k.l.a.a created = null;
                if (docFile != null) {
                    created = docFile.a(StorageUtilsKt.getFileNameFromPath(this.newPath));
                }
                // A null parent document and a null result both count as failure, and only
                // SecurityException is caught here.
                if (created != null) {
                    this.folderDialog.completeCreate(this.dialog, this.newPath);
                }
                else {
                    StorageUtilsKt.showToastById(this.folderDialog.activity, R.string.unknown_error, 0, 2);
                }
            }
            catch (SecurityException ex) {
                StorageUtilsKt.showErrorToast(this.folderDialog.activity, ex.toString(), 0, 2);
            }
        }
        return p.g.a;
    }
}
