package app.files.ops;

import android.app.Activity;

import app.data.model.FileItem;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * May run off the UI thread. Success is posted to the UI thread, but the read-only failure above
 * is reported on the calling thread. A null callback is skipped.
 */
public final class DeleteFileAction extends Lambda<Unit> implements Function0<Unit> {

    public final Activity activity;
    public final FileItem item;
    public final boolean allowDeleteFolder;
    public final Function1<Boolean, Unit> callback;

    public DeleteFileAction(Activity activity, FileItem item, boolean allowDeleteFolder, Function1<Boolean, Unit> callback2) {
        super(0);
        this.activity = activity;
        this.item = item;
        this.allowDeleteFolder = allowDeleteFolder;
        this.callback = callback2;
    }

    @Override
    public final Unit invoke() {
        Activity activity = this.activity;
        FileItem fileItem = this.item;
        boolean allowDeleteFolder = this.allowDeleteFolder;
        Function1<Boolean, Unit> callback2 = this.callback;
        String fileItemPath = fileItem.filePath;
        File file = new File(fileItemPath);
        String fileAbsolutePath = file.getAbsolutePath();
        boolean fileDeleted = false;
        // A read-only file under the internal storage path is reported as not deleted
        if (fileAbsolutePath.startsWith(PreferenceStore.getInternalStoragePath(activity)) && !file.canWrite()) {
            if (callback2 != null) {
                callback2.invoke(false);
            }
            return Unit.INSTANCE;
        }
        // Paths on OTG never take this plain delete and go to the fallback. A path that does not
        // exist and has zero length counts as already deleted.
        if (!StorageUtilsKt.isPathOnOTG(activity, fileItemPath) && (!file.exists() && file.length() == 0 || file.delete())) {
            fileDeleted = true;
        }
        if (fileDeleted) {
            StorageUtilsKt.deleteFromMediaStore(activity, fileItemPath);
            activity.runOnUiThread(new NotifyTrueRunnable(callback2));
            return Unit.INSTANCE;
        }
        // The plain delete failed: fall back to the storage access framework
        String fileAbsolutePath2 = file.getAbsolutePath();
        // For a directory with allowDeleteFolder set, the fallback runs only when recursive deletion
        // fails. Otherwise it runs whenever write permission is needed. When it does not run,
        // the callback hears whether the file is gone.
        if (((StorageUtilsKt.isPathDirectory(activity, fileAbsolutePath2) && allowDeleteFolder) ? !StorageUtilsKt.deleteRecursively(file) : !fileDeleted)
                && StorageUtilsKt.needWritePermissions(activity, fileItemPath)) {
            StorageUtilsKt.handleSafPermission(activity, fileItemPath, new SafDeleteCallback(activity, fileItem, allowDeleteFolder, callback2));
        } else if (!file.exists()) {
            StorageUtilsKt.deleteFromMediaStore(activity, fileItemPath);
            activity.runOnUiThread(new NotifyTrueRunnable(callback2));
        } else if (callback2 != null) {
            callback2.invoke(false);
        }
        return Unit.INSTANCE;
    }
}
