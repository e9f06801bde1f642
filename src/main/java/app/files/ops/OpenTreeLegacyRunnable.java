package app.files.ops;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import app.filepicker.list.WritePermissionDialog;

import com.qualedex.game.recorder.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class OpenTreeLegacyRunnable implements Runnable {

    public final Activity activity;

    final class OpenTreeLegacyAction extends Lambda<Unit> implements Function0<Unit> {
        public OpenTreeLegacyAction() {
            super(0);
        }

        @Override
        public final Unit invoke() {
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");

            // Retry with a MIME type when nothing handles the bare tree request
            if (intent.resolveActivity(OpenTreeLegacyRunnable.this.activity.getPackageManager()) == null) {
                intent.setType("*/*");
            }
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                // Request code 15 sets this result apart from the one OpenTreeRunnable launches
                // with code 14.
                activity.startActivityForResult(intent, 15);
            } else {
                Activity activity = OpenTreeLegacyRunnable.this.activity;
                String string = activity.getString(R.string.unknown_error);
                StorageUtilsKt.showToast(activity, string, Toast.LENGTH_SHORT);
            }
            return Unit.INSTANCE;
        }
    }

    public OpenTreeLegacyRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        // This passes true to the dialog, while OpenTreeRunnable passes false. The flag's meaning
        // is decided inside WritePermissionDialog.
        new WritePermissionDialog(activity, true, new OpenTreeLegacyAction());
    }
}
