/*
 * Repoints a MediaStore files-table row after a rename. The row whose _data equals oldPath gets
 * path as its data, and the name derived from path as both its display name and its title. Any
 * resolver exception is swallowed, so a missing or unwritable row leaves the index unchanged
 * without reporting an error.
 */
package app.files.ops;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class UpdateMediaStoreAction extends Lambda<Unit> implements Function0<Unit> {
    public final Context context;
    public final String path;
    public final String oldPath;

    public UpdateMediaStoreAction(Context context2, String path2, String oldPath) {
        super(0);
        this.context = context2;
        this.path = path2;
        this.oldPath = oldPath;
    }

    @Override
    public final Unit invoke() {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        // Display name and title both get the same value, getFileNameFromPath(path).
        values.put("_display_name", StorageUtilsKt.getFileNameFromPath(path));
        values.put("title", StorageUtilsKt.getFileNameFromPath(path));
        Uri uri = StorageUtilsKt.getFilesContentUri();

        String selectionPath = oldPath;
        // oldPath is passed as a bound selection argument rather than joined into the selection
        // string.
        String[] selectionArgs = {selectionPath};
        try {
            context.getContentResolver().update(uri, values, "_data = ?", selectionArgs);
        } catch (Exception e) {
        }
        return Unit.INSTANCE;
    }
}
