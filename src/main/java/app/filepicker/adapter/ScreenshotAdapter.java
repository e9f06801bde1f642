/*
 * Backs a screenshot list with multi-select by mapping RecyclerView positions to screenshot
 * recordIds for the base class's selection set. The constructor hooks a SelectionListener into the
 * recycler view for drag selection. onBindViewHolder binds each row through a ScreenshotBinder.
 * onActionItemClick turns contextual-menu picks into actions on the selected screenshots.
 * Open-with and rename act on the first selected id, and prepareMenu shows them only while
 * isSingleSelected() is true. Share and delete act on every selected item, taken in the order of
 * the screenshots list.
 */
package app.filepicker.adapter;

import kotlin.collections.CollectionsKt;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.data.callback.ScreenshotCallback;
import app.data.model.Screenshot;
import app.files.ops.StorageUtilsKt;
import app.filepicker.list.MessageDialog;
import app.filepicker.list.RenameRecordingDialog;

import com.qualedex.game.recorder.R;
import com.qualedex.game.recorder.ui.view.CustomRecyclerView;
import com.qualedex.game.recorder.ui.view.CustomScroller;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists screenshots with multi-select. Selection is keyed by recordId, not list position, so
 * selectedItemIds holds ids and every lookup goes through findById or indexOfItem.
 */
public final class ScreenshotAdapter extends SelectableAdapter {

    public final ScreenshotCallback refreshListener;
    /**
     * Public and mutable: replacing it changes what getItemCount, findById and the scroll handlers
     * see, while selectedItemIds keeps its old ids.
     */
    public ArrayList<Screenshot> screenshots;

    public ScreenshotAdapter(AppCompatActivity activity,
                      ArrayList<Screenshot> screenshots,
                      ScreenshotCallback refreshImageListener,
                      CustomRecyclerView recyclerView,
                      CustomScroller fastScroller,
                      Function1<Object, Unit> onClick) {
        super(activity, recyclerView, fastScroller, onClick);
        this.screenshots = screenshots;
        this.refreshListener = refreshImageListener;

        // Drag gestures on the recycler view reach this adapter through the listener; this uses
        // the recyclerView field the base constructor was given, so it must run after super().
        SelectionListener dragSelectTouchListener = new SelectionListener(this);
        this.recyclerView.setupDragListener(dragSelectTouchListener);
    }

    @Override
    public boolean isSelectable(int position) {
        // Every row, at any position, can be selected.
        return true;
    }

    @Override
    public int getSelectableCount() {
        // Equals getItemCount because isSelectable is always true.
        return screenshots.size();
    }

    @Override
    public int getMenuResId() {
        return R.menu.action_menu;
    }

    @Override
    public void onActionItemClick(int itemId) {
        // With nothing selected, every action is ignored, select-all included, so each case below
        // runs with at least one id in the set.
        if (selectedItemIds.isEmpty()) return;

        switch (itemId) {
            case R.id.item_select_all: {
                selectAll();
                break;
            }
            case R.id.item_open_with: {
                // first() takes the first id in the set, which is the only one while the menu
                // shows this item; findById gives null if that id has left the list, and then
                // nothing opens.
                Screenshot screenshot = findById(CollectionsKt.first(selectedItemIds));
                if (screenshot != null) {
                    Uri uri = StorageUtilsKt.getUriFromPath(activity, screenshot.path);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setDataAndType(uri, "image/jpeg");
                    // Only when isNAbove() holds does the viewer get a read grant on the URI.
                    if (StorageUtilsKt.isNAbove()) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    activity.startActivity(intent);
                }
                break;
            }
            case R.id.item_share: {
                ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
                // Each selected screenshot becomes one stream, in list order; with several streams
                // ShareCompat builds a multiple-item share.
                for (Screenshot s : getSelectedItems()) {
                    Uri uri = StorageUtilsKt.getUriFromPath(activity, s.path);
                    builder.addStream(uri);
                }
                builder.setType("image/jpeg");
                builder.setChooserTitle("Share…");
                builder.startChooser();
                break;
            }
            case R.id.item_rename: {
                Screenshot screenshot = findById(CollectionsKt.first(selectedItemIds));
                if (screenshot != null) {
                    // The dialog object is not kept; it gets the screenshot and a
                    // ScreenshotRefreshAction bound to this adapter.
                    new RenameRecordingDialog(activity, screenshot, new ScreenshotRefreshAction(this));
                }
                break;
            }
            case R.id.item_delete: {
                int itemsCnt = selectedItemIds.size();
                String itemsStr;
                // Taken in list order, so with one id selected this is that screenshot.
                Screenshot screenshot = CollectionsKt.firstOrNull(getSelectedItems());
                // One item is named by its title in quotes, so a title Beach becomes "Beach"; two
                // or more use the plural resource with the count, e.g. 4.
                if (itemsCnt == 1) {
                    itemsStr = "\"" + screenshot.title + "\"";
                } else {
                    itemsStr = resources.getQuantityString(R.plurals.delete_screenshots, itemsCnt, itemsCnt);
                    Intrinsics.checkNotNullExpressionValue(itemsStr, "res.getQuantityString(R.…hots, itemsCnt, itemsCnt)");
                }

                String baseString = resources.getString(R.string.confirm_delete_s);
                Intrinsics.checkNotNullExpressionValue(baseString, "res.getString(baseString)");
                // The quoted title or count phrase fills the single placeholder of
                // confirm_delete_s.
                String format = String.format(baseString, Arrays.copyOf(new Object[]{itemsStr}, 1));
                Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
                // The confirmed action is an InterstitialAction bound to this adapter; nothing is
                // deleted in this method itself.
                new MessageDialog(activity, format, 0, 0, 0, new InterstitialAction(this), 28);
                break;
            }
        }
    }

    @Override
    public void prepareMenu(Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "menu");

        MenuItem item = menu.findItem(R.id.item_rename);
        Intrinsics.checkNotNullExpressionValue(item, "findItem(R.id.item_rename)");
        item.setVisible(isSingleSelected());

        MenuItem item2 = menu.findItem(R.id.item_open_with);
        Intrinsics.checkNotNullExpressionValue(item2, "findItem(R.id.item_open_with)");
        item2.setVisible(isSingleSelected());
    }

    /**
     * Linear scan by recordId that returns the first match, or null when no screenshot has that
     * id.
     */
    public final Screenshot findById(int screenshotId) {
        for (Screenshot screenshot : screenshots) {
            if (screenshot.recordId == screenshotId) {
                return screenshot;
            }
        }
        return null;
    }

    @Override
    public int indexOfItem(final int itemId) {
        int i = 0;
        for (Screenshot screenshot : this.screenshots) {
            if (screenshot.recordId == itemId) {
                return i;
            }
            i += 1;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return screenshots.size();
    }

    @Override
    public Integer getItemIdAt(final int position) {
        Screenshot screenshot = CollectionsKt.getOrNull(screenshots, position);
        return screenshot != null ? screenshot.recordId : null;
    }

    /**
     * No extra work is done when selection mode starts or ends.
     */
    @Override
    public void onActionModeStarted() {
    }

    @Override
    public void onActionModeEnded() {
    }

    /**
     * Returns the selected screenshots in list order, not selection order; ids that are no longer
     * in the list are skipped, and each call scans the whole list.
     */
    public final ArrayList<Screenshot> getSelectedItems() {
        Iterable<Screenshot> source = screenshots;
        ArrayList<Screenshot> destination = new ArrayList<>();
        for (Screenshot recording : source) {
            if (selectedItemIds.contains(recording.recordId)) {
                destination.add(recording);
            }
        }
        return destination;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectableViewHolder holder2 = (SelectableViewHolder) holder;
        Intrinsics.checkNotNullParameter(holder2, "holder");
        Screenshot screenshot = screenshots.get(position);
        Intrinsics.checkNotNullExpressionValue(screenshot, "screenshots[position]");
        // Each bind creates a new ScreenshotBinder holding this adapter and the row's screenshot;
        // setViewHolderTag runs after binding.
        holder2.bindView(screenshot, true, true,
                new ScreenshotBinder(this, screenshot));
        setViewHolderTag(holder2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Every row uses item_screenshot, so viewType is ignored.
        return createViewHolder(R.layout.item_screenshot, parent);
    }

}
