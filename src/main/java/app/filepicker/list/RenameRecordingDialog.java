/*
 * Builds the rename dialog for a Screenshot. It inflates the layout, fills the name field with the
 * title minus its last extension, and creates an AlertDialog with cancel and OK buttons. It then
 * hands the dialog to StorageUtilsKt.setupDialog together with a RenameConfirmAction that wires
 * the OK button.
 */
package app.filepicker.list;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.data.model.Screenshot;
import app.files.ops.StorageUtilsKt;

import com.qualedex.game.recorder.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class RenameRecordingDialog {

    public final AppCompatActivity activity;
    public final Screenshot screenshot;
    public final Function0<Unit> callback;

    public RenameRecordingDialog(AppCompatActivity activity, Screenshot screenshot, Function0<Unit> callback) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(screenshot, "screenshot");
        Intrinsics.checkNotNullParameter(callback, "callback");

        this.activity = activity;
        this.screenshot = screenshot;
        this.callback = callback;

        View view1 = activity.getLayoutInflater().inflate(R.layout.dialog_rename_recording, null);
        ((EditText) view1.findViewById(R.id.et_rename_recording)).setText(StringsKt.substringBeforeLast(screenshot.title, '.', screenshot.title));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setNegativeButton(R.string.cancel, null);
        // This null listener is later replaced on the button by RenameConfirmAction, which keeps
        // the dialog open on OK.
        builder.setPositiveButton(R.string.ok, null);
        AlertDialog dialog = builder.create();
        // Built only after builder.create(), because the confirm action needs the created dialog to
        // reach its button -1 and the name field inside view1.
        Function0<Unit> function0 = new RenameConfirmAction(dialog, this, view1);
        Intrinsics.checkNotNullExpressionValue(view1, "view1");
        Intrinsics.checkNotNullExpressionValue(dialog, "this");
        StorageUtilsKt.setupDialog(activity, view1, dialog, R.string.rename, "", function0);
    }
}
