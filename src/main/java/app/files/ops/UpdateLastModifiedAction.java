/*
 * Finishes a rename after the path rescan. Unless the keep-last-modified preference is set, it
 * stamps newPath with the current time, both on disk and in its MediaStore row. It then deletes
 * the MediaStore entry for oldPath and posts RenameDoneRunnable, which reports success on the UI
 * thread. A failed index update is ignored, so the callback still fires.
 */
package app.files.ops;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class UpdateLastModifiedAction extends Lambda<Unit> implements Function0<Unit> {
    public final RenameFileCallback task;

    public UpdateLastModifiedAction(RenameFileCallback renameTask) {
        super(0);
        this.task = renameTask;
    }

    @Override
    public final Unit invoke() {
        if (!PreferenceStore.isKeepLastModified(task.activity)) {
            RenameFileCallback renameTask = task;
            Context context = renameTask.activity;
            String newPath = renameTask.newPath;
            long currentTimeMillis = System.currentTimeMillis();

            String path = newPath;

            ContentValues values = new ContentValues();
            // MediaStore date_modified holds seconds, while setLastModified takes milliseconds.
            // Integer division truncates, so 12345 ms is stored as 12 s.
            values.put("date_modified", Long.valueOf(currentTimeMillis / 1000));
            new File(path).setLastModified(currentTimeMillis);
            Uri uri = StorageUtilsKt.getFilesContentUri();

            String selectionPath = path;
            String[] selectionArgs = {selectionPath};
            try {
                // The row is matched by exact _data equality with newPath, passed as a bound
                // argument. Any exception is swallowed.
                context.getContentResolver().update(uri, values, "_data = ?", selectionArgs);
            } catch (Exception e) {
            }
        }
        RenameFileCallback renameTask2 = task;
        // This runs whether or not the timestamp step ran, so the old path's entry is always
        // removed.
        StorageUtilsKt.deleteFromMediaStore(renameTask2.activity, renameTask2.oldPath);
        task.activity.runOnUiThread(new RenameDoneRunnable(this));
        return Unit.INSTANCE;
    }
}
