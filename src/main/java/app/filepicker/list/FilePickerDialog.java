/*
 * Runs a folder or file chooser dialog around a mutable currentPath. Each refreshItems call lists
 * that path in the background through ListItemsTask, and the result comes back to updateItems.
 * updateItems swaps in a new FileListAdapter and updates the Odading view and the scroller.
 * Odading clicks and the storage chooser change currentPath and refresh the list. The OK button
 * hands the path, without a trailing slash, to the callback.
 */
package app.filepicker.list;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.data.model.FileItem;
import app.files.ops.StorageUtilsKt;
import app.filepicker.adapter.FileListAdapter;

import com.qualedex.game.recorder.R;
import com.qualedex.game.recorder.ui.view.CustomRecyclerView;
import com.qualedex.game.recorder.ui.view.CustomScroller;
import com.qualedex.game.recorder.ui.view.Odading;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import java.util.List;

/**
 * Picks a folder (or, with canPickFile, a file): lists currentPath, opens folders on a tap, goes
 * back through the breadcrumbs, whose first item opens the storage chooser. OK hands the path to
 * the callback.
 */
public final class FilePickerDialog {
    public final AppCompatActivity activity;
    /**
     * ListItemsTask reads this when a listing starts, so it must be set before refreshItems is
     * called.
     */
    public String currentPath;
    public final boolean canPickFile;
    public final Function1<String, Unit> callback;
    public AlertDialog alertDialog;
    public final View view;

    public FilePickerDialog(AppCompatActivity activity, String currentPath, boolean canPickFile, boolean canCreateFolder, Function1<? super String, Unit> callback) {
        this.activity = activity;
        this.currentPath = currentPath;
        this.canPickFile = canPickFile;
        this.callback = (Function1<String, Unit>) callback;
        this.view = activity.getLayoutInflater().inflate(R.layout.dialog_filepicker, null);

        CustomRecyclerView recyclerView = view.findViewById(R.id.rv_filepicker);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        ((CustomScroller) view.findViewById(R.id.odadingscroller_filepicker)).bindRecyclerView(recyclerView, null);
        ((Odading) view.findViewById(R.id.odading_filepicker)).setListener(this::onBreadcrumbClick);
        View createFolder = view.findViewById(R.id.bt_create_folder);
        createFolder.setVisibility(canCreateFolder ? View.VISIBLE : View.GONE);
        // The lambda reads this.currentPath at click time. The new folder is therefore made in the
        // folder being shown, not the one the picker opened on.
        createFolder.setOnClickListener(v -> new CreateFolderDialog(activity, this.currentPath, new DismissingStringCallback(this)));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> confirmSelection());
        builder.setNegativeButton(R.string.cancel, null);
        alertDialog = builder.create();
        // The title resource is 0 when files can be picked, and select_folder otherwise.
        StorageUtilsKt.setupDialog(activity, view, alertDialog, canPickFile ? 0 : R.string.select_folder, "", null);
        // Listing starts only after the view and the dialog are set up.
        refreshItems();
    }

    public final void setCurrentPath(String path) {
        currentPath = path;
    }

    public final void refreshItems() {
        // Returns at once, and the listing reaches updateItems later.
        StorageUtilsKt.runInBackground(new ListItemsTask(this));
    }

    /** Shows the listed items of currentPath; runs on the UI thread. */
    public final void updateItems(List<? extends FileItem> items) {
        CustomRecyclerView recyclerView = view.findViewById(R.id.rv_filepicker);
        // Each listing gets a new adapter in place of the old one. ScrollRestoreAction is queued
        // for the next layout pass, so it acts on the rebuilt list.
        recyclerView.setAdapter(new FileListAdapter(activity, items, recyclerView, new RecordSelectCallback(this)));
        ((Odading) view.findViewById(R.id.odading_filepicker)).setRiceGrain(currentPath);
        ((CustomScroller) view.findViewById(R.id.odadingscroller_filepicker)).refresh();
        StorageUtilsKt.onNextGlobalLayout(recyclerView, new ScrollRestoreAction(view));
    }

    private void onBreadcrumbClick(int position) {
        // Position 0 opens the storage chooser. When a storage is chosen, the path is set and
        // listed.
        if (position == 0) {
            new PermissionHost(activity, currentPath, path -> {
                setCurrentPath(path);
                refreshItems();
                return Unit.INSTANCE;
            });
        } else {
            Odading breadcrumbs = view.findViewById(R.id.odading_filepicker);
            // Every other Odading child must carry a FileItem tag, and its filePath becomes the
            // new folder.
            setCurrentPath(((FileItem) breadcrumbs.getChildAt(position).getTag()).filePath);
            refreshItems();
        }
    }

    /** Hands the chosen path to the callback and closes the picker. */
    public final void confirmSelection() {
        // For example, /storage/emulated/0/Movies/ is handed over as /storage/emulated/0/Movies.
        callback.invoke(StringsKt.trimEnd(currentPath, '/'));
        alertDialog.dismiss();
    }
}
