/*
 * Finishes wiring the rename dialog: it shows the keyboard for the name field and puts
 * RenameFileClickListener on the OK button.
 */
package app.filepicker.list;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.files.ops.StorageUtilsKt;

import com.qualedex.game.recorder.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RenameConfirmAction extends Lambda<Unit> implements Function0<Unit> {

    public RenameConfirmAction(AlertDialog dialog, RenameRecordingDialog owner, View view) {
        super(0);
        this.dialog = dialog;
        this.renameDialog = owner;
        this.view = view;
    }

    @Override
    public Unit invoke() {
        AlertDialog alertDialog = this.dialog;
        View view1 = this.view;
        Intrinsics.checkNotNullExpressionValue(view1, "view1");
        EditText view = (EditText) view1.findViewById(R.id.et_rename_recording);
        Intrinsics.checkNotNullExpressionValue(view, "view1.et_rename_recording");
        StorageUtilsKt.showKeyboard(alertDialog, view);
        // -1 is the positive button
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new RenameFileClickListener(this));
        return Unit.INSTANCE;
    }
    public final AlertDialog dialog;
    public final RenameRecordingDialog renameDialog;
    public final View view;
}
