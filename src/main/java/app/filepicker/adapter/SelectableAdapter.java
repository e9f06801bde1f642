/*
 * Base RecyclerView adapter that adds multi-selection driven by an action mode. Selection is
 * stored as item ids, which the subclass's getItemIdAt and indexOfItem map to and from positions.
 * actionMode is non-null only while the mode runs, and ending the mode clears the selection and
 * the anchor. SelectableViewHolder.bindView sets the tap and long-press listeners that lead to
 * viewClicked and viewLongClicked. setItemSelected closes the mode once the last item is
 * deselected.
 */
package app.filepicker.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import app.files.ops.StorageUtilsKt;

import com.qualedex.game.recorder.ui.view.CustomRecyclerView;
import com.qualedex.game.recorder.ui.view.CustomScroller;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

/**
 * Base of the lists: rows are selected by item id, a long press starts the action mode with
 * getMenuResId(), and a tap opens the item or, while the mode is on, toggles its selection.
 */
public abstract class SelectableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final AppCompatActivity activity;
    public final CustomRecyclerView recyclerView;
    public final CustomScroller scroller;
    public final Function1<Object, Unit> itemClick;
    public final Resources resources;
    // the text colour of the rows
    public final int columns;
    /**
     * Ids are kept rather than positions, so the selection stays correct when rows move. Insertion
     * order is kept.
     */
    public final LinkedHashSet<Integer> selectedItemIds = new LinkedHashSet<>();
    /**
     * -1 means no anchor. It is set to the long-pressed position and reset by selectAll and when
     * the mode ends.
     */
    public int anchorPosition = -1;
    public ActionMode actionMode;

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            actionMode = mode;
            // The mode starts only from viewLongClicked, which checks first that getMenuResId is
            // non-zero.
            mode.getMenuInflater().inflate(getMenuResId(), menu);
            onActionModeStarted();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // This runs again each time updateTitle invalidates the mode, so the menu can follow
            // the selection count.
            prepareMenu(menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            onActionItemClick(item.getItemId());
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            selectedItemIds.clear();
            // Every row rebinds to drop its selected look, since the whole set was cleared at
            // once.
            notifyDataSetChanged();
            anchorPosition = -1;
            onActionModeEnded();
        }
    };

    public SelectableAdapter(AppCompatActivity activity, CustomRecyclerView recyclerView, CustomScroller scroller, Function1<Object, Unit> itemClick) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.scroller = scroller;
        this.itemClick = itemClick;
        this.resources = activity.getResources();
        this.columns = StorageUtilsKt.getTextColor(activity);
    }

    public abstract int getMenuResId();

    public abstract void prepareMenu(Menu menu);

    public abstract void onActionItemClick(int itemId);

    public abstract boolean isSelectable(int position);

    /**
     * Must return -1 for an id no longer listed; getSelectedPositions drops those ids.
     */
    public abstract int indexOfItem(int id);

    /**
     * null marks a row without an id, and such a row can never be selected.
     */
    public abstract Integer getItemIdAt(int position);

    public abstract int getSelectableCount();

    public abstract void onActionModeStarted();

    public abstract void onActionModeEnded();

    public final void finishActionMode() {
        if (actionMode != null) {
            // finish leads to onDestroyActionMode, which clears the selection.
            actionMode.finish();
        }
    }

    public final boolean isSingleSelected() {
        return selectedItemIds.size() == 1;
    }

    public final void setItemSelected(boolean select, int position, boolean updateTitle) {
        Integer id = getItemIdAt(position);
        // Returns when the row can't be selected, has no id, or already has the requested state.
        // Repeated calls therefore change nothing and send no notification.
        if (!isSelectable(position) || id == null || select == selectedItemIds.contains(id)) {
            return;
        }
        if (select) {
            selectedItemIds.add(id);
        } else {
            selectedItemIds.remove(id);
        }
        notifyItemChanged(position);
        if (updateTitle) {
            updateTitle();
        }
        // Tapping the only selected row again empties the set and closes the mode.
        if (selectedItemIds.isEmpty()) {
            finishActionMode();
        }
    }

    private void updateTitle() {
        if (actionMode != null) {
            // For example, 2 selected out of 10 selectable rows shows "2 / 10".
            actionMode.setTitle(selectedItemIds.size() + " / " + getSelectableCount());
            actionMode.invalidate();
        }
    }

    public final void selectAll() {
        // Per-row title updates are held back, and the title is updated once after the loop.
        for (int i = 0; i < getItemCount(); i++) {
            setItemSelected(true, i, false);
        }
        updateTitle();
        anchorPosition = -1;
    }

    /** Positions of the selected items, highest first when sortDescending. */
    public final ArrayList<Integer> getSelectedPositions(boolean sortDescending) {
        ArrayList<Integer> positions = new ArrayList<>();
        for (Integer id : selectedItemIds) {
            int position = indexOfItem(id);
            if (position != -1) {
                positions.add(position);
            }
        }
        // For example, ids at positions 7 and 3 give [3, 7], or [7, 3] when sortDescending is set.
        Collections.sort(positions);
        if (sortDescending) {
            Collections.reverse(positions);
        }
        return positions;
    }

    /** The positions come highest first, as getSelectedPositions(true) gives them. */
    public final void onItemsRemoved(ArrayList<Integer> positions) {
        // Going highest first keeps each position valid. Removing 3 before 7 would shift the old 7
        // to 6.
        for (Integer position : positions) {
            notifyItemRemoved(position);
        }
        finishActionMode();
        // scroller may be null.
        if (scroller != null) {
            scroller.refresh();
        }
    }

    public final SelectableViewHolder createViewHolder(int layoutId, ViewGroup parent) {
        return new SelectableViewHolder(LayoutInflater.from(activity).inflate(layoutId, parent, false));
    }

    public final void setViewHolderTag(SelectableViewHolder holder) {
        // Lets code that holds only the row view reach its holder through getTag.
        holder.itemView.setTag(holder);
    }

    public class SelectableViewHolder extends RecyclerView.ViewHolder {
        public SelectableViewHolder(View view) {
            super(view);
        }

        public final View bindView(final Object item, boolean allowSingleClick, final boolean allowLongClick, Function2<? super View, ? super Integer, Unit> callback) {
            // The callback fills the row before the listeners are set.
            callback.invoke(itemView, getAdapterPosition());
            if (allowSingleClick) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewClicked(item);
                    }
                });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Without long-click support, a long press acts as a tap. Returning true
                        // stops a click from also firing.
                        if (allowLongClick) {
                            viewLongClicked();
                        } else {
                            viewClicked(item);
                        }
                        return true;
                    }
                });
            } else {
                // Without this, a recycled holder would keep listeners bound to an earlier item.
                itemView.setOnClickListener(null);
                itemView.setOnLongClickListener(null);
            }
            return itemView;
        }

        private void viewClicked(Object item) {
            if (actionMode != null) {
                // The position is read at tap time, not at bind time, so a moved row toggles the
                // right id. For a row without an id, setItemSelected returns without changing
                // anything.
                int position = getAdapterPosition();
                Integer id = getItemIdAt(position);
                setItemSelected(id == null || !selectedItemIds.contains(id), position, true);
            } else {
                itemClick.invoke(item);
            }
        }

        private void viewLongClicked() {
            int position = getAdapterPosition();
            // With no menu no mode starts, but drag selection and the anchor are still set from
            // this row.
            if (actionMode == null && getMenuResId() != 0) {
                activity.startSupportActionMode(actionModeCallback);
            }
            recyclerView.setDragSelectActive(position);
            anchorPosition = position;
        }
    }
}
