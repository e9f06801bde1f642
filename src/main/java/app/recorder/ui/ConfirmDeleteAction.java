package app.recorder.ui;

import app.files.ops.StorageUtilsKt;

import com.qualedex.game.recorder.NotificationActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Holds the activity and path that DeleteFileAction reads; invoking passes the delete to
 * StorageUtilsKt.runInBackground rather than calling it directly.
 */
public final class ConfirmDeleteAction extends Lambda<Unit> implements Function0<Unit> {
    public final NotificationActivity activity;
    public final String filePath;

    public ConfirmDeleteAction(NotificationActivity notificationActivity, String str) {
        super(0);
        this.activity = notificationActivity;
        this.filePath = str;
    }

    @Override
    public Unit invoke() {
        StorageUtilsKt.runInBackground(new DeleteFileAction(this));
        return Unit.INSTANCE;
    }
}
