/*
 * Deletes the file named by a ConfirmDeleteAction's path, then closes that holder's
 * NotificationActivity and posts a PauseEvent on the default EventBus. It is the Function0 that
 * ConfirmDeleteAction.invoke hands to StorageUtilsKt.runInBackground, and it reads both values
 * through the holder field.
 */
package app.recorder.ui;

import android.net.Uri;
import android.provider.MediaStore;

import app.data.model.PauseEvent;
import app.files.ops.StorageUtilsKt;

import com.qualedex.game.recorder.NotificationActivity;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DeleteFileAction extends Lambda<Unit> implements Function0<Unit> {
    public final ConfirmDeleteAction holder;

    public DeleteFileAction(ConfirmDeleteAction confirmDeleteAction) {
        super(0);
        this.holder = confirmDeleteAction;
    }

    @Override
    public Unit invoke() {
        ConfirmDeleteAction confirmDeleteAction = this.holder;
        NotificationActivity notificationActivity = confirmDeleteAction.activity;
        String str = confirmDeleteAction.filePath;
        // When isQAbove is true, the path is taken to end in a media row id, and that row is
        // deleted from the primary external volume. Otherwise the path is deleted as a plain File.
        if (StorageUtilsKt.isQAbove()) {
            Uri uri;
            if (notificationActivity.isVideo) {
                uri = MediaStore.Video.Media.getContentUri("external_primary");
            } else {
                uri = MediaStore.Images.Media.getContentUri("external_primary");
            }
            // The id is the text after the index lastIndexOf returns for "/"; a result of -1 keeps the
            // whole string.
            String[] selectionArgs = new String[]{str.substring(str.lastIndexOf("/") + 1)};
            // For example, a path ending in "/42" deletes the row whose _id is 42. If no row
            // matches, nothing is deleted and this call raises no error.
            notificationActivity.getContentResolver().delete(uri, "_id = ?", selectionArgs);
        } else {
            StorageUtilsKt.deleteFile(notificationActivity, StorageUtilsKt.toFileDirItem(new File(str), notificationActivity), false, null);
        }
        // This runs after either branch, so unless the delete throws, the activity closes and the
        // event is posted whether or not a row or file was removed.
        notificationActivity.finish();
        EventBus.getDefault().post(new PauseEvent());
        return Unit.INSTANCE;
    }
}
