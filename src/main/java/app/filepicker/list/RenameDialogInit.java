package app.filepicker.list;

import android.view.View;
import android.widget.EditText;

import app.files.ops.StorageUtilsKt;

import com.qualedex.game.recorder.R;

import k.b.c.i_2;

public final class RenameDialogInit extends p.l.c.i_2 implements p.l.b.a<p.g>
{
    public final i_2 dialog;
    public final RenameDialog renameDialog;
    public final View view;
    
    public RenameDialogInit(final i_2 dialog, final RenameDialog renameDialog, final View view) {
        super(0);
        this.dialog = dialog;
        this.renameDialog = renameDialog;
        this.view = view;
    }
    
    @Override
    public Object invoke() {
        final i_2 dialog = this.dialog;
        final View view = this.view;
        p.l.c.h.d(view, "view1");
        final EditText editText = (EditText)view.findViewById(R.id.et_rename_recording);
        p.l.c.h.d(editText, "view1.et_rename_recording");
        StorageUtilsKt.showKeyboard(dialog, editText);
        // Button -1 is the positive button. Replacing its listener after setup keeps the dialog
        // open on invalid input until the rename finishes.
        this.dialog.d(-1).setOnClickListener(new RenameRecordingClickListener(this));
        return p.g.a;
    }
}
