/*
 * Builds the rename dialog for a recording. The name field is prefilled with the title up to its
 * last dot; for example, game.1.mp4 prefills game.1, and a title with no dot prefills unchanged.
 * RenameDialogInit then wires the OK button. The record and callback kept here are read by
 * RecordingRenameTask, which renames the file and has the callback run afterwards.
 */
package app.filepicker.list;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import app.data.model.Record;
import app.files.ops.StorageUtilsKt;

import com.qualedex.game.recorder.R;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public final class RenameDialog
{
    public final AppCompatActivity activity;
    
    public final Record record;
    
    /**
     * Run on the UI thread after a rename, just before the dialog is dismissed.
     */
    public final Function0<Unit> callback;
    
    public RenameDialog(final AppCompatActivity activity, final Record record, final Function0<Unit> callback) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(record, "record");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.activity = activity;
        this.record = record;
        this.callback = callback;
        // The field is prefilled from the title through substringBeforeLast with '.', and the rename task
        // re-adds the extension itself.
        final View inflate = activity.getLayoutInflater().inflate(R.layout.dialog_rename_recording, null);
        ((EditText)inflate.findViewById(R.id.et_rename_recording)).setText(StringsKt.substringBeforeLast(record.title, '.', record.title));
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setNegativeButton(R.string.cancel, null);
        // The OK button gets no listener here. RenameDialogInit replaces its click handling, so an
        // empty or invalid name keeps the dialog open.
        builder.setPositiveButton(R.string.ok, null);
        final AlertDialog dialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(inflate, "view1");
        Intrinsics.checkNotNullExpressionValue(dialog, "this");
        StorageUtilsKt.setupDialog(activity, inflate, dialog, R.string.rename, "", new RenameDialogInit(dialog, this, inflate));
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(-12303292));
        }
    }
}
