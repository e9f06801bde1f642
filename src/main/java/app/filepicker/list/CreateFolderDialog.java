/*
 * Builds the create-folder dialog for a parent path and hands the new folder's path to a callback
 * once the folder exists. The constructor inflates the layout, shows the parent path and passes a
 * CreateFolderInit to setupDialog. Click handling lives in CreateFolderClickListener, which ends
 * in completeCreate, either directly or through StoragePermissionCallback.
 */
package app.filepicker.list;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import android.view.View;
import android.widget.TextView;

import app.files.ops.StorageUtilsKt;

import com.qualedex.game.recorder.R;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public final class CreateFolderDialog
{
    public final AppCompatActivity activity;
    
    public final String path;
    
    /**
     * Receives the created folder's path with trailing slashes removed.
     */
    public final Function1<String, Unit> callback;
    
    public CreateFolderDialog(final AppCompatActivity activity, final String path, final Function1<? super String, Unit> callback) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.activity = activity;
        this.path = path;
        this.callback = (Function1<String, Unit>)callback;
        final View inflate = activity.getLayoutInflater().inflate(R.layout.dialog_create_new_folder, null);
        Intrinsics.checkNotNullExpressionValue(inflate, "view1");
        final TextView textView = (TextView)inflate.findViewById(R.id.tv_folderpath);
        Intrinsics.checkNotNullExpressionValue(textView, "view1.tv_folderpath");
        // trimEnd followed by one appended slash leaves exactly one trailing slash; for example,
        // Movies// and Movies both show as Movies/.
        textView.setText(StringsKt.trimEnd(StorageUtilsKt.humanizePath(activity, path), '/') + "/");
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setNegativeButton(R.string.cancel, null);
        // The OK listener is not set here. CreateFolderInit later sets it on the button itself,
        // which replaces the default click-and-close behaviour, so a rejected name leaves the
        // dialog up.
        builder.setPositiveButton(R.string.ok, null);
        final AlertDialog dialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(dialog, "this");
        StorageUtilsKt.setupDialog(activity, inflate, dialog, R.string.create_a_new_folder, "", new CreateFolderInit(dialog, this, inflate));
    }
    
    public final void completeCreate(final AlertDialog dialog, final String newPath) {
        // The callback runs before dismiss and gets the path with trailing slashes trimmed.
        this.callback.invoke(StringsKt.trimEnd(newPath, '/'));
        dialog.dismiss();
    }
}
