/*
 * Handles OK in a screenshot rename dialog. Empty or invalid names get a toast. A valid name
 * starts a FileRenameTask through runInBackground, and an interstitial ad may show at once. The
 * task updates the image's MediaStore row when isQAbove holds and renames the file otherwise, then
 * posts RenameDismissRunnable to run the callback and dismiss. Only that runnable closes the
 * dialog in this code, so a toast leaves it open for another try.
 */
package app.filepicker.list;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.ads.AdManager;
import app.data.model.Screenshot;
import app.files.ops.PreferenceStore;
import app.files.ops.StorageUtilsKt;

import com.google.android.gms.ads.InterstitialAd;
import com.qualedex.game.recorder.R;

import java.io.File;

import androidx.appcompat.app.AppCompatActivity;

public final class RenameFileClickListener implements View.OnClickListener
{
    public final RenameConfirmAction init;
    
    public RenameFileClickListener(final RenameConfirmAction init) {
        this.init = init;
    }
    
    @Override
    public final void onClick(final View view) {
        final View view2 = this.init.view;
        Intrinsics.checkNotNullExpressionValue(view2, "view1");
        final EditText editText = (EditText)view2.findViewById(R.id.et_rename_recording);
        Intrinsics.checkNotNullExpressionValue(editText, "view1.et_rename_recording");
        final String newName = StorageUtilsKt.getValue(editText);
        // An empty name shows a prompt and starts no work.
        if (newName.length() == 0) {
            final AppCompatActivity activity = this.init.renameDialog.activity;
            final String string = activity.getString(R.string.please_enter_a_name);
            Intrinsics.checkNotNullExpressionValue(string, "activity.getString(R.string.please_enter_a_name)");
            StorageUtilsKt.showToast(activity, string, Toast.LENGTH_SHORT);
        }
        else {
            if (StorageUtilsKt.isFileNameValid(newName)) {
                // The rename is handed to runInBackground, and the ad code below does not wait for
                // it.
                StorageUtilsKt.runInBackground(new FileRenameTask(this, newName));
                // Show the interstitial ad if one is loaded and ads are not turned off
                final AppCompatActivity activity = this.init.renameDialog.activity;
                Intrinsics.checkNotNullParameter(activity, "$this$showInterstitial");
                final InterstitialAd interstitialAd = AdManager.interstitialAd;
                // An ad shows only when one exists, isPro is false and the ad has loaded, checked
                // in that order, so isLoaded is never called on a null ad.
                if (interstitialAd != null && !PreferenceStore.isPro(activity) && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                // The dialog stays open here; RenameDismissRunnable closes it when the task ends.
                return;
            }
            // Reached for a non-empty name that isFileNameValid rejects.
            final AppCompatActivity activity = this.init.renameDialog.activity;
            final String string3 = activity.getString(R.string.invalid_name);
            Intrinsics.checkNotNullExpressionValue(string3, "activity.getString(R.string.invalid_name)");
            StorageUtilsKt.showToast(activity, string3, Toast.LENGTH_SHORT);
        }
    }
    
    // Renames the screenshot off the UI thread, then closes the dialog on the UI thread
    static final class FileRenameTask extends Lambda<Unit> implements Function0<Unit>
    {
        final RenameFileClickListener outer;
        final String newName;
        
        FileRenameTask(final RenameFileClickListener outer, final String newName) {
            super(0);
            this.outer = outer;
            this.newName = newName;
        }
        
        @Override
        public Unit invoke() {
            // isQAbove picks the route: a MediaStore row update when true, a direct file rename
            // otherwise.
            if (StorageUtilsKt.isQAbove()) {
                final RenameRecordingDialog renameDialog = this.outer.init.renameDialog;
                final Screenshot screenshot = renameDialog.screenshot;
                final String fileExtension = StorageUtilsKt.getFileExtension(screenshot.title);
                // One trailing copy of the old extension is stripped and then added back. For
                // example, with title old.png and getFileExtension giving png, both shot and
                // shot.png become shot.png.
                final String removeSuffix = StringsKt.removeSuffix(this.newName, "." + fileExtension);
                final StringBuilder sb = new StringBuilder();
                sb.append(removeSuffix);
                sb.append('.');
                sb.append(fileExtension);
                final String string = sb.toString();
                final ContentValues contentValues = new ContentValues();
                // The title column keeps only the text before the first dot, so a typed my.shot
                // gives title my and display name my.shot.png.
                contentValues.put("title", StringsKt.substringBefore(this.newName, '.', this.newName));
                contentValues.put("_display_name", string);
                // The row is addressed by the screenshot's recordId through getImageContentUri,
                // with no selection or arguments.
                renameDialog.activity.getContentResolver().update(StorageUtilsKt.getImageContentUri(screenshot.recordId), contentValues, null, null);
            }
            else {
                final RenameRecordingDialog renameDialog2 = this.outer.init.renameDialog;
                final Screenshot screenshot2 = renameDialog2.screenshot;
                final String fileExtension2 = StorageUtilsKt.getFileExtension(screenshot2.title);
                final String path = screenshot2.path;
                final String removeSuffix2 = StringsKt.removeSuffix(this.newName, "." + fileExtension2);
                final StringBuilder sb2 = new StringBuilder();
                sb2.append(removeSuffix2);
                sb2.append('.');
                sb2.append(fileExtension2);
                final String string2 = sb2.toString();
                // The new path stays in the old file's parent folder; only the last segment
                // changes.
                final String absolutePath = new File(StorageUtilsKt.getParentPath(path), string2).getAbsolutePath();
                final AppCompatActivity activity = renameDialog2.activity;
                Intrinsics.checkNotNullExpressionValue(absolutePath, "newPath");
                StorageUtilsKt.renameTheFile(activity, path, absolutePath, null);
            }
            // Callback and dismiss are posted back to the activity's UI thread, because this task
            // was started through runInBackground. This happens on both routes.
            this.outer.init.renameDialog.activity.runOnUiThread(new RenameDismissRunnable(this));
            return Unit.INSTANCE;
        }
    }
}
