package app.filepicker.list;

import android.view.View;
import android.widget.EditText;

import app.files.ops.StorageUtilsKt;

import com.qualedex.game.recorder.R;

import k.b.c.i_2;

public final class CreateFolderInit extends p.l.c.i_2 implements p.l.b.a<p.g>
{
    public final i_2 dialog;
    public final CreateFolderDialog folderDialog;
    public final View view;
    
    public CreateFolderInit(final i_2 dialog, final CreateFolderDialog folderDialog, final View view) {
        super(0);
        this.dialog = dialog;
        this.folderDialog = folderDialog;
        this.view = view;
    }
    
    @Override
    public Object invoke() {
        final i_2 dialog = this.dialog;
        final View view = this.view;
        p.l.c.h.d(view, "view1");
        final EditText editText = (EditText)view.findViewById(R.id.et_folder_name);
        p.l.c.h.d(editText, "view1.et_folder_name");
        StorageUtilsKt.showKeyboard(dialog, editText);
        // Button -1 is the positive button. Replacing its click listener after setup means the
        // dialog closes only through completeCreate.
        this.dialog.d(-1).setOnClickListener(new CreateFolderClickListener(this));
        return p.g.a;
    }
}
