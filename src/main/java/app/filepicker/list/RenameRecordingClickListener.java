/*
 * Handles OK in the recording rename dialog built by RenameDialog. Empty or invalid names get a
 * toast and keep the dialog open. A valid name starts a RecordingRenameTask through
 * runInBackground and may show an interstitial ad right away. The task renames the video by
 * updating its MediaStore row when isQAbove holds, or by renaming the file within its folder
 * otherwise. It then posts FolderDismissRunnable to the UI thread to run the dialog's callback and
 * dismiss it.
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
import app.data.model.Record;
import app.files.ops.PreferenceStore;
import app.files.ops.StorageUtilsKt;

import com.google.android.gms.ads.InterstitialAd;
import com.qualedex.game.recorder.R;

import java.io.File;

import androidx.appcompat.app.AppCompatActivity;

public final class RenameRecordingClickListener implements View.OnClickListener
{
    public final RenameDialogInit init;
    
    public RenameRecordingClickListener(final RenameDialogInit init) {
        this.init = init;
    }
    
    @Override
    public final void onClick(final View view) {
        final View view2 = this.init.view;
        Intrinsics.checkNotNullExpressionValue(view2, "view1");
        final EditText editText = (EditText)view2.findViewById(R.id.et_rename_recording);
        Intrinsics.checkNotNullExpressionValue(editText, "view1.et_rename_recording");
        final String newName = StorageUtilsKt.getValue(editText);
        // Empty input stops here with a prompt, and no task is started.
        if (newName.length() == 0) {
            final AppCompatActivity activity = this.init.renameDialog.activity;
            final String string = activity.getString(R.string.please_enter_a_name);
            Intrinsics.checkNotNullExpressionValue(string, "activity.getString(R.string.please_enter_a_name)");
            StorageUtilsKt.showToast(activity, string, Toast.LENGTH_SHORT);
        }
        else {
            if (StorageUtilsKt.isFileNameValid(newName)) {
                // Starting the task and showing the ad happen together; neither waits for the
                // rename to finish.
                StorageUtilsKt.runInBackground(new RecordingRenameTask(this, newName));
                // Show the interstitial ad if one is loaded and ads are not turned off
                final AppCompatActivity activity = this.init.renameDialog.activity;
                Intrinsics.checkNotNullParameter(activity, "$this$showInterstitial");
                final InterstitialAd interstitialAd = AdManager.interstitialAd;
                // The ad shows only if AdManager holds one, isPro is false for this activity and
                // the ad has finished loading.
                if (interstitialAd != null && !PreferenceStore.isPro(activity) && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                // Returning without a dismiss keeps the dialog up until FolderDismissRunnable
                // runs.
                return;
            }
            // Reached for a non-empty name that isFileNameValid rejects.
            final AppCompatActivity activity = this.init.renameDialog.activity;
            final String string3 = activity.getString(R.string.invalid_name);
            Intrinsics.checkNotNullExpressionValue(string3, "activity.getString(R.string.invalid_name)");
            StorageUtilsKt.showToast(activity, string3, Toast.LENGTH_SHORT);
        }
    }
    
    // Renames the recording off the UI thread, then closes the dialog on the UI thread
    static final class RecordingRenameTask extends Lambda<Unit> implements Function0<Unit>
    {
        final RenameRecordingClickListener outer;
        final String newName;
        
        RecordingRenameTask(final RenameRecordingClickListener outer, final String newName) {
            super(0);
            this.outer = outer;
            this.newName = newName;
        }
        
        @Override
        public Unit invoke() {
            // On the isQAbove route, the rename is a MediaStore video row update; otherwise the
            // file itself is renamed.
            if (StorageUtilsKt.isQAbove()) {
                final RenameDialog renameDialog = this.outer.init.renameDialog;
                final Record record = renameDialog.record;
                final String fileExtension = StorageUtilsKt.getFileExtension(record.title);
                // Stripping one trailing copy of the old extension before adding it back means rec
                // and rec.mp4 both end as rec.mp4, if getFileExtension gives mp4 for the title.
                final String removeSuffix = StringsKt.removeSuffix(this.newName, "." + fileExtension);
                final StringBuilder sb = new StringBuilder();
                sb.append(removeSuffix);
                sb.append('.');
                sb.append(fileExtension);
                final String string = sb.toString();
                final ContentValues contentValues = new ContentValues();
                // title gets the text before the first dot, so a typed my.rec gives title my and
                // display name my.rec.mp4.
                contentValues.put("title", StringsKt.substringBefore(this.newName, '.', this.newName));
                contentValues.put("_display_name", string);
                // The update targets the row that getVideoContentUri builds from recordId, with no
                // selection or arguments.
                renameDialog.activity.getContentResolver().update(StorageUtilsKt.getVideoContentUri(record.recordId), contentValues, null, null);
            }
            else {
                final RenameDialog renameDialog2 = this.outer.init.renameDialog;
                final Record record2 = renameDialog2.record;
                final String fileExtension2 = StorageUtilsKt.getFileExtension(record2.title);
                final String path = record2.path;
                final String removeSuffix2 = StringsKt.removeSuffix(this.newName, "." + fileExtension2);
                final StringBuilder sb2 = new StringBuilder();
                sb2.append(removeSuffix2);
                sb2.append('.');
                sb2.append(fileExtension2);
                final String string2 = sb2.toString();
                // The new file stays in the old file's folder; for example, /sdcard/Movies/a.mp4
                // renamed to b becomes /sdcard/Movies/b.mp4 if getParentPath gives /sdcard/Movies.
                final String absolutePath = new File(StorageUtilsKt.getParentPath(path), string2).getAbsolutePath();
                final AppCompatActivity activity = renameDialog2.activity;
                Intrinsics.checkNotNullExpressionValue(absolutePath, "newPath");
                StorageUtilsKt.renameTheFile(activity, path, absolutePath, null);
            }
            // Callback and dismiss are posted to the activity's UI thread, because this task was
            // started through runInBackground. Both routes end here.
            this.outer.init.renameDialog.activity.runOnUiThread(new FolderDismissRunnable(this));
            return Unit.INSTANCE;
        }
    }
}
