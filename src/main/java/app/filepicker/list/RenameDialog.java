package app.filepicker.list;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import app.data.model.Record;
import app.files.ops.StorageUtilsKt;

import com.qualedex.game.recorder.R;

import k.b.c.i_2;
import k.b.c.j_2;

/**
 * Builds the rename dialog for a recording. The OK handling is attached afterwards by
 * RenameDialogInit through setupDialog.
 */
public final class RenameDialog
{
    public final j_2 activity;
    
    public final Record record;
    
    public final p.l.b.a<p.g> callback;
    
    public RenameDialog(final j_2 activity, final Record record, final p.l.b.a<p.g> callback) {
        p.l.c.h.e(activity, "activity");
        p.l.c.h.e(record, "record");
        p.l.c.h.e(callback, "callback");
        this.activity = activity;
        this.record = record;
        this.callback = callback;
        // The field is prefilled from the title through p.q.e.t with '.', and the rename task
        // re-adds the extension itself.
        final View inflate = activity.getLayoutInflater().inflate(R.layout.dialog_rename_recording, null);
        ((EditText)inflate.findViewById(R.id.et_rename_recording)).setText(p.q.e.t(record.title, '.', null, 2));
        final i_2.a builder = new i_2.a(activity);
        builder.b(R.string.cancel, null);
        builder.c(R.string.ok, null);
        final i_2 dialog = builder.a();
        p.l.c.h.d(inflate, "view1");
        p.l.c.h.d(dialog, "this");
        StorageUtilsKt.setupDialog(activity, inflate, dialog, R.string.rename, null, new RenameDialogInit(dialog, this, inflate), 8);
        // The background is set after setupDialog, and a null window keeps the default background.
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(-12303292));
        }
    }
}
