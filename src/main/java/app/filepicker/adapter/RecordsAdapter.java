/*
 * Adapter for the recordings list, built on SelectableAdapter. It keeps the records and ties
 * selection to recordId, converting between ids, positions and records. It binds each row through
 * RecordBinder and maps action-menu items to delete, rename, open with, select all and share.
 * Delete asks for confirmation with a MessageDialog that carries ShowInterstitialAction. Rename
 * opens a RenameDialog whose RecordRefreshAction ends the action mode afterward.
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
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.qualedex.game.recorder.R;
import com.qualedex.game.recorder.ui.view.CustomRecyclerView;
import com.qualedex.game.recorder.ui.view.CustomScroller;

import app.data.callback.RecordCallback;
import app.data.model.Record;
import app.files.ops.StorageUtilsKt;
import app.filepicker.list.MessageDialog;
import app.filepicker.list.RenameDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class RecordsAdapter extends SelectableAdapter {
    /**
     * RecordsUpdateTask removes deleted entries from this list, so rows and selection lookups
     * always read its current contents.
     */
    public ArrayList<Record> records;
    public final RecordCallback refreshListener;

    public RecordsAdapter(AppCompatActivity appCompatActivity, ArrayList<Record> records, RecordCallback refreshVideoListener, CustomRecyclerView recyclerView, CustomScroller customScroller, Function1<Object, Unit> itemClick) {
        super(appCompatActivity, recyclerView, customScroller, itemClick);
        Intrinsics.checkNotNullParameter(appCompatActivity, "appCompatActivity");
        Intrinsics.checkNotNullParameter(records, "records");
        Intrinsics.checkNotNullParameter(refreshVideoListener, "refreshVideoListener");
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        Intrinsics.checkNotNullParameter(customScroller, "customScroller");
        Intrinsics.checkNotNullParameter(itemClick, "itemClick");
        this.records = records;
        this.refreshListener = refreshVideoListener;

        // The drag-selection listener is registered after the fields are set, because it receives
        // this adapter.
        this.recyclerView.setupDragListener(new SelectionListener(this));
    }

    @Override
    public int getSelectableCount() {
        // Every row is selectable, so the selectable count equals the list size.
        return this.records.size();
    }

    @Override
    public boolean isSelectable(int n) {
        return true;
    }

    @Override
    public int getItemCount() {
        return this.records.size();
    }

    @Override
    public int indexOfItem(int n) {
        // Linear scan by recordId that returns the first match. It returns -1 when no record has
        // the id.
        Iterator<Record> iterator = this.records.iterator();
        int n2 = 0;
        while (iterator.hasNext()) {
            if (iterator.next().recordId == n) return n2;
            ++n2;
        }
        return -1;
    }

    @Override
    public Integer getItemIdAt(int n) {
        // getOrNull returns null for a position outside the list, so an invalid position yields no
        // id instead of throwing.
        Record record = CollectionsKt.getOrNull(this.records, n);
        return record != null ? Integer.valueOf(record.recordId) : null;
    }

    @Override
    public int getMenuResId() {
        return R.menu.action_menu;
    }

    @Override
    public void prepareMenu(Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "menu");

        MenuItem itemMenu = menu.findItem(R.id.item_rename);
        Intrinsics.checkNotNullExpressionValue(itemMenu, "findItem(R.id.item_rename)");
        // Rename and open with act on a single record, so both items are shown only when exactly
        // one item is selected.
        itemMenu.setVisible(this.isSingleSelected());

        MenuItem itemMenu1 = menu.findItem(R.id.item_open_with);
        Intrinsics.checkNotNullExpressionValue(itemMenu1, "findItem(R.id.item_open_with)");

        itemMenu1.setVisible(this.isSingleSelected());

    }

    @Override
    public void onActionModeStarted() {
    }

    @Override
    public void onActionModeEnded() {
    }

    @Override
    public void onActionItemClick(int n) {
        // With no selection, no action runs; this also covers select all and share.
        if (this.selectedItemIds.isEmpty()) {
            return;
        }
        if (n == R.id.item_delete) {

            int size = this.selectedItemIds.size();
            Object e2 = CollectionsKt.firstOrNull(this.getSelectedRecords());
            Record record = (Record) e2;
            // Example: one selected record titled clip.mp4 gives "\"clip.mp4\"". Three selected
            // records give the delete_records plural text for 3.
            String string = size == 1 ? '\"' + record.title + '\"' : this.resources.getQuantityString(R.plurals.delete_records, size, new Object[]{Integer.valueOf(size)});
            Intrinsics.checkNotNullExpressionValue(string, "res.getQuantityString(R.\u2026ords, itemSize, itemSize)");

            String baseString = this.resources.getString(R.string.confirm_delete_s);

            Intrinsics.checkNotNullExpressionValue(baseString, "res.getString(baseString)");

            Object[] objects = new Object[]{string};
            // The chosen text fills the single placeholder of the confirm_delete_s string.
            String format = String.format(baseString, Arrays.copyOf(objects, 1));
            Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");

            // ShowInterstitialAction is passed as the dialog's callback.
            new MessageDialog(this.activity, format, 0, 0, 0, new ShowInterstitialAction(this), 28);

            return;
        }

        else if (n == R.id.item_rename) {
            // Rename is offered only for a single selection, so the first selected id is the
            // record to rename.
            final Integer selectedId = CollectionsKt.first(this.selectedItemIds);

            Record foundRecord = this.findRecordById(selectedId);
            if (foundRecord != null) {
                // If no record has that id, nothing opens.
                new RenameDialog(this.activity, foundRecord, new RecordRefreshAction(this));
            }
            return;
        } else if (n == R.id.item_open_with) {
            final Integer selectedId = CollectionsKt.first(this.selectedItemIds);
            Record record = this.findRecordById(selectedId);
            if (record != null) {

                Uri uri;
                try {
                    // from Android Q on the path already is a content uri
                    if (!StorageUtilsKt.isQAbove()) {
                        // Below Android Q the path is a file path, so it is wrapped by the
                        // FileProvider registered under the package name plus ".provider".
                        uri = FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".provider", new File(record.path));
                    } else {
                        uri = Uri.parse(record.path);

                    }

                    Intrinsics.checkNotNullExpressionValue(uri, "if (isQAbove())\n        \u2026r\", File(recording.path))");
                } catch (Exception exception) {
                    // Any failure while building the uri falls back to parsing the path directly.
                    uri = Uri.parse(record.path);
                    Intrinsics.checkNotNullExpressionValue(uri, "Uri.parse(recording.path)");
                }
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                intent.setDataAndType(uri, "video/mp4");
                if (StorageUtilsKt.isNAbove()) {
                    // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving
                    // app read the uri. It is set only from Android N on.
                    intent.setFlags(1);
                }
                this.activity.startActivity(intent);
            }
            return;
        }

        else if (n == R.id.item_select_all) {
            this.selectAll();
            return;
        }

        else if (n == R.id.item_share) {

            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this.activity);

            // Each selected record becomes one stream of the share intent, in list order.
            for (Record record : this.getSelectedRecords()) {
                builder.addStream(StorageUtilsKt.getUriFromPath(this.activity, record.path));
            }
            builder.setType("video/mp4");
            builder.setChooserTitle("Share\u2026");
            builder.startChooser();
            return;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int n) {
        SelectableAdapter.SelectableViewHolder recordHolder = (SelectableAdapter.SelectableViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(recordHolder, "holder");
        Record records = this.records.get(n);
        Intrinsics.checkNotNullExpressionValue(records, "records[position]");
        Record record = records;
        // The RecordBinder created here carries this record and fills the row's views when the
        // holder binds it.
        recordHolder.bindView(record, true, true, new RecordBinder(this, record));
        this.setViewHolderTag(recordHolder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // Every row uses the item_record layout; the view type argument is ignored.
        return this.createViewHolder(R.layout.item_record, viewGroup);
    }


    /**
     * Returns the first record with the given id, or null. Rename and open with rely on the null
     * to do nothing.
     */
    public final Record findRecordById(int n) {
        Iterator<Record> iterator = this.records.iterator();
        while (iterator.hasNext()) {
            Record record = iterator.next();
            if (record.recordId == n) {
                return record;
            }
        }
        return null;
    }

    /**
     * Builds a new list of the selected records in list order, not in the order they were
     * selected.
     */
    public final ArrayList<Record> getSelectedRecords() {
        ArrayList<Record> collection = new ArrayList<>();
        for (Record record : this.records) {
            if (this.selectedItemIds.contains(record.recordId)) {
                collection.add(record);
            }
        }
        return collection;
    }
}
