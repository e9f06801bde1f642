/*
 * Shows the storage chooser as radio buttons and reports the chosen root path. The constructor
 * hides the SD and USB buttons when absent and checks the button whose base path matches the
 * current path. Choosing another button maps it to a path. For USB with no stored tree URI, it
 * instead parks a PermissionResultHandler in PendingCallbackHolder and opens
 * WritePermissionDialog.
 */
package app.filepicker.list;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import app.files.ops.PendingCallbackHolder;
import app.files.ops.PreferenceStoreKt;
import app.files.ops.StorageUtilsKt;

import com.qualedex.game.recorder.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The picker's storage chooser: internal storage, the SD card and a USB device when there is one,
 * and the root. A choice hands its path to onPathChosen; USB first asks for access to the
 * device's document tree when none is stored.
 */
public final class PermissionHost {
    public final Activity activity;
    public final Function1<String, Unit> onPathChosen;
    public final AlertDialog dialog;
    public final RadioGroup radioGroup;
    // the button checked when the chooser opened
    public final int checkedId;

    public PermissionHost(Activity activity, String currentPath, Function1<? super String, Unit> onPathChosen) {
        this.activity = activity;
        this.onPathChosen = (Function1<String, Unit>) onPathChosen;
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_storage_picker, null);
        radioGroup = view.findViewById(R.id.rg_storage);
        String sdCardPath = PreferenceStoreKt.getSdCardPath(activity);
        String otgRealPath = PreferenceStoreKt.getOtgRealPath(activity);
        // An empty SD path, whether stored or derived, hides that button.
        view.findViewById(R.id.rb_sd_card).setVisibility(sdCardPath.isEmpty() ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.rb_usb).setVisibility(StorageUtilsKt.hasOtgConnected(activity) ? View.VISIBLE : View.GONE);

        // Paths are matched in the order internal, SD card, USB. Any other base path checks the
        // root button.
        String basePath = StorageUtilsKt.getBasePath(currentPath, activity);
        if (basePath.equals(PreferenceStoreKt.getInternalStoragePath(activity))) {
            checkedId = R.id.rb_internal;
        } else if (basePath.equals(sdCardPath)) {
            checkedId = R.id.rb_sd_card;
        } else if (basePath.equals(otgRealPath)) {
            checkedId = R.id.rb_usb;
        } else {
            checkedId = R.id.rb_root;
        }
        radioGroup.check(checkedId);
        // The listener is added after check(), so the initial check doesn't call onStorageChosen.
        radioGroup.setOnCheckedChangeListener((group, id) -> onStorageChosen(id));

        dialog = new AlertDialog.Builder(activity).create();
        StorageUtilsKt.setupDialog(activity, view, dialog, R.string.select_storage, "", null);
    }

    private void onStorageChosen(int id) {
        // PermissionResultHandler checks the first button again when USB access is refused
        if (id == checkedId) {
            return;
        }
        String path;
        if (id == R.id.rb_usb) {
            // The chooser stays open while access is requested. PendingCallbackHolder holds a
            // single callback, so a later request replaces this one.
            if (!StorageUtilsKt.hasProperStoredTreeUri(activity, true)) {
                PendingCallbackHolder.callback = new PermissionResultHandler(this);
                new WritePermissionDialog(activity, true, new OpenDocumentTreeAction(this));
                return;
            }
            path = PreferenceStoreKt.getOtgRealPath(activity);
        } else if (id == R.id.rb_internal) {
            path = PreferenceStoreKt.getInternalStoragePath(activity);
        } else if (id == R.id.rb_sd_card) {
            path = PreferenceStoreKt.getSdCardPath(activity);
        } else {
            // The root choice is the literal "/".
            path = "/";
        }
        onPathChosen.invoke(path);
        // Only a completed choice closes the chooser.
        dialog.dismiss();
    }
}
