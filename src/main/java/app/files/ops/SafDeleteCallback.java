/*
 * Deletes a file or folder through the storage access framework once a permission step passes true
 * to invoke. DeleteFileAction hands it to handleSafPermission when a plain delete fails. It makes
 * up to two attempts: first with the document from getFastDocFile, then, if that did not delete,
 * with the one from getDocFile. On success it removes the MediaStore entry and invokes the
 * callback with true. On failure, or when invoke receives false, the callback is never invoked.
 */
package app.files.ops;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;
import androidx.preference.PreferenceManager;

import app.data.model.FileItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SafDeleteCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {
    public final Activity activity;
    public final FileItem item;
    public final boolean allowDeleteFolder;
    public final Function1<Boolean, Unit> callback;

    public SafDeleteCallback(Activity activity, FileItem item, boolean allowDeleteFolder, Function1<Boolean, Unit> callback2) {
        super(1);
        this.activity = activity;
        this.item = item;
        this.allowDeleteFolder = allowDeleteFolder;
        this.callback = callback2;
    }

    @Override
    public final Unit invoke(Boolean p1) {
        if (!p1.booleanValue()) {
            return Unit.INSTANCE;
        }
        Activity activity = this.activity;
        FileItem item = this.item;
        boolean allowDeleteFolder = this.allowDeleteFolder;
        Function1<Boolean, Unit> callback = this.callback;

        String folderPath = item.filePath;
        // The fast lookup is tried first; the slower getDocFile lookup below runs only if this
        // attempt does not delete.
        DocumentFile documentFile = StorageUtilsKt.getFastDocFile(activity, folderPath);
        boolean documentDeleted = false;
        // allowDeleteFolder lets the first delete run even when documentFile.isFile() is false. Exceptions
        // are swallowed, so the second lookup below still runs.
        boolean successful = documentFile != null && documentFile.isFile() || allowDeleteFolder;
        if (successful) {
            try {
                documentDeleted = DocumentsContract.deleteDocument(activity.getContentResolver(), documentFile != null ? documentFile.getUri() : null);
            } catch (Exception e) {
            }
        }
        if (!documentDeleted) {
            DocumentFile document = StorageUtilsKt.getDocFile(activity, item.filePath);
            // The second attempt runs only when the document's isDirectory() flag matches item.isDirectory.
            // On a mismatch, nothing more is tried.
            if (document != null && item.isDirectory == document.isDirectory()) {
                try {
                    // The rule is checked again for the second document: anything that is not a
                    // plain file needs allowDeleteFolder.
                    successful = document.isFile() || allowDeleteFolder;
                    if (successful) {
                        Context app = activity.getApplicationContext();
                        // Deletes through the application context's resolver. Its boolean result
                        // becomes documentDeleted.
                        successful = DocumentsContract.deleteDocument(app.getContentResolver(), document.getUri());
                    } else {
                        successful = false;
                    }
                    documentDeleted = successful;
                } catch (Exception e) {
                    // Forget the stored SD card access when the SAF delete fails
                    PreferenceStore.setTreeUri(activity, "");
                    // The stored SD card path is also set to empty, so after a failed SAF delete
                    // both the tree URI and the path are blank.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                    prefs.edit().putString("SD_CARD_PATH", "").apply();
                    documentDeleted = false;
                }
            }
        }
        // The callback is invoked on whatever thread called this lambda; DeleteFileAction's own
        // success path posts through runOnUiThread instead.
        if (documentDeleted) {
            // The MediaStore entry for the path is removed before the callback hears true.
            StorageUtilsKt.deleteFromMediaStore(activity, item.filePath);
            Function1<Boolean, Unit> callback2 = callback;
            if (callback2 != null) {
                callback2.invoke(true);
            }
        }
        return Unit.INSTANCE;
    }
}
