/*
 * Renames a file through the storage access framework once a permission step passes true to
 * invoke. A false argument returns at once and never calls the caller's callback. On a successful
 * rename, a background task repoints the MediaStore row from oldPath to newPath, and both paths
 * are rescanned. UpdateLastModifiedAction then runs to adjust timestamps and report success. Any
 * failure shows an error toast.
 */
package app.files.ops;

import android.app.Activity;
import android.content.Context;
import android.provider.DocumentsContract;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;

import androidx.documentfile.provider.DocumentFile;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import unnamed.CallbackRunner;

public final class RenameFileCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {
    public final Activity activity;
    public final String oldPath;
    public final Function1<Boolean, Unit> callback;
    public final String newPath;

    public RenameFileCallback(Activity activity, String oldPath, Function1<Boolean, Unit> callback2, String newPath) {
        super(1);
        this.activity = activity;
        this.oldPath = oldPath;
        this.callback = callback2;
        this.newPath = newPath;
    }

    @Override
    public final Unit invoke(Boolean p1) {
        if (!p1.booleanValue()) {
            return Unit.INSTANCE;
        }

        // Try SAF API
        DocumentFile documentFile = StorageUtilsKt.getAnyDocFile(activity, oldPath);
        // Proceeds only when the document's isDirectory() flag matches whether oldPath is a directory on
        // disk. Otherwise CallbackRunner(0) runs on the UI thread.
        if (documentFile != null && new File(oldPath).isDirectory() == documentFile.isDirectory()) {
            try {
                try {
                    Context applicationContext = activity.getApplicationContext();
                    // renameDocument is given only the file name taken from newPath, so the
                    // document is renamed inside its current parent folder.
                    DocumentsContract.renameDocument(applicationContext.getContentResolver(), documentFile.getUri(), StorageUtilsKt.getFileNameFromPath(newPath));
                } catch (FileNotFoundException e) {
                    // Failed to rename.
                    throw e;
                }

                Activity activity = RenameFileCallback.this.activity;
                String oldPath = RenameFileCallback.this.oldPath;
                String newPath = RenameFileCallback.this.newPath;
                // Runs off the calling thread and rewrites the MediaStore row keyed by oldPath so
                // it points at newPath.
                StorageUtilsKt.runInBackground(new UpdateMediaStoreAction(activity, newPath, oldPath));

                // UpdateLastModifiedAction is the rescan's completion action; it finishes the
                // rename and invokes the caller's callback.
                StorageUtilsKt.rescanPaths(activity, CollectionsKt.arrayListOf(new String[]{RenameFileCallback.this.oldPath, RenameFileCallback.this.newPath}), new UpdateLastModifiedAction(this));
            } catch (Exception e) {
                // Any exception lands here, including the FileNotFoundException rethrown above.
                // The error text is shown in a long toast, and CallbackRunner(1, this) is posted
                // to the UI thread.
                StorageUtilsKt.showErrorToast(activity, e.toString(), Toast.LENGTH_LONG);
                activity.runOnUiThread(new CallbackRunner(1, this));
            }
            return Unit.INSTANCE;
        }
        activity.runOnUiThread(new CallbackRunner(0, this));
        return Unit.INSTANCE;
    }
}
