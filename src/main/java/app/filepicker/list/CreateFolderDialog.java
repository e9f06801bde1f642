package app.filepicker.list;

import android.view.View;
import android.widget.TextView;

import app.files.ops.StorageUtilsKt;

import com.qualedex.game.recorder.R;

import k.b.c.i_2;
import k.b.c.j_2;

/**
 * Builds the create-folder dialog. OK gets no listener here; CreateFolderInit attaches the real
 * handler through setupDialog.
 */
public final class CreateFolderDialog
{
    public final j_2 activity;
    
    public final String path;
    
    public final p.l.b.l_2<String, p.g> callback;
    
    public CreateFolderDialog(final j_2 activity, final String path, final p.l.b.l_2<? super String, p.g> callback) {
        p.l.c.h.e(activity, "activity");
        p.l.c.h.e(path, "path");
        p.l.c.h.e(callback, "callback");
        this.activity = activity;
        this.path = path;
        this.callback = (p.l.b.l_2<String, p.g>)callback;
        final View inflate = activity.getLayoutInflater().inflate(R.layout.dialog_create_new_folder, null);
        p.l.c.h.d(inflate, "view1");
        final TextView textView = (TextView)inflate.findViewById(R.id.tv_folderpath);
        p.l.c.h.d(textView, "view1.tv_folderpath");
        textView.setText(p.q.e.v(StorageUtilsKt.humanizePath(activity, path), '/') + "/");
        final i_2.a builder = new i_2.a(activity);
        builder.b(R.string.cancel, null);
        builder.c(R.string.ok, null);
        final i_2 dialog = builder.a();
        p.l.c.h.d(dialog, "this");
        StorageUtilsKt.setupDialog(activity, inflate, dialog, R.string.create_a_new_folder, null, new CreateFolderInit(dialog, this, inflate), 8);
    }
    
    /**
     * Shared by the direct mkdirs path and the SAF path once the folder exists. The callback runs
     * before dismiss.
     */
    public final void completeCreate(final i_2 dialog, final String newPath) {
        this.callback.d(p.q.e.v(newPath, '/'));
        dialog.dismiss();
    }
}
