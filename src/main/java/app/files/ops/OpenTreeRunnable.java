package app.files.ops;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import app.filepicker.list.WritePermissionDialog;

import com.qualedex.game.recorder.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class OpenTreeRunnable implements Runnable {

    public final Activity activity;

    final class OpenTreeAction extends Lambda<Unit> implements Function0<Unit> {
        OpenTreeAction() {
            super(0);
        }

        @Override
        public final Unit invoke() {
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");

            // The SHOW_ADVANCED extra asks the system picker to list advanced storage roots as
            // well.
            intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
            // Retry with a MIME type when nothing handles the bare tree request
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                intent.setType("*/*");
            }

            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                // Request code 14 sets this result apart from the one the legacy variant launches
                // with code 15.
                activity.startActivityForResult(intent, 14);
            } else {
                Activity activity = OpenTreeRunnable.this.activity;
                String string = activity.getString(R.string.unknown_error);
                StorageUtilsKt.showToast(activity, string, Toast.LENGTH_SHORT);
            }
            return Unit.INSTANCE;
        }
    }

    public OpenTreeRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        new WritePermissionDialog(activity, false, new OpenTreeAction());
    }
}
