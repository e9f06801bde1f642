/*
 * Opens the system picker for a document tree; the result comes back to the host activity's
 * onActivityResult with request code 15. A toast reports when no app can handle the intent.
 */
package app.filepicker.list;

import android.content.Intent;
import android.widget.Toast;

import com.qualedex.game.recorder.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.files.ops.StorageUtilsKt;

public final class OpenDocumentTreeAction extends Lambda<Unit> implements Function0<Unit> {
    public final PermissionHost host;

    public OpenDocumentTreeAction(PermissionHost host) {
        super(0);
        this.host = host;
    }

    @Override
    public Unit invoke() {
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        if (intent.resolveActivity(this.host.activity.getPackageManager()) == null) {
            intent.setType("*/*");
        }
        if (intent.resolveActivity(this.host.activity.getPackageManager()) != null) {
            this.host.activity.startActivityForResult(intent, 15);
        } else {
            StorageUtilsKt.showToastById(this.host.activity, R.string.unknown_error, Toast.LENGTH_SHORT);
        }
        return Unit.INSTANCE;
    }
}
