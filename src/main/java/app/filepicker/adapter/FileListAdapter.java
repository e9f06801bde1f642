/*
 * A SelectableAdapter that lists FileItems in a RecyclerView for browsing, with selection switched
 * off. Each item's id is the hash code of its path, and indexOfItem maps such an id back to a list
 * index. Icons and text size are prepared once in the constructor and read by FileItemBindAction,
 * which onBindViewHolder creates per row. onViewRecycled cancels that row's Glide load.
 */
package app.filepicker.adapter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.data.model.FileItem;
import app.files.ops.StorageUtilsKt;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.qualedex.game.recorder.R;
import com.qualedex.game.recorder.ui.view.CustomRecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class FileListAdapter extends SelectableAdapter {
    public float textSize;
    public final Drawable fileIcon;
    public final Drawable folderIcon;
    public final List<FileItem> items;
    public final boolean otgMode;

    public FileListAdapter(AppCompatActivity appCompatActivity, List<? extends FileItem> fileItems, CustomRecyclerView rv, Function1<Object, Unit> itemClick) {
        super(appCompatActivity, rv, null, itemClick);
        Intrinsics.checkNotNullParameter(appCompatActivity, "appCompatActivity");
        Intrinsics.checkNotNullParameter(fileItems, "fileItems");
        Intrinsics.checkNotNullParameter(rv, "rv");
        Intrinsics.checkNotNullParameter(itemClick, "itemClick");

        // The list reference is stored as given, with no copy, so the count and ids follow its
        // later contents.
        this.items = (List<FileItem>) fileItems;
        Resources resources = appCompatActivity.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "appCompatActivity.resources");
        // Both icons are tinted with this.columns at full alpha, then dimmed to 180 of 255 below.
        this.fileIcon = StorageUtilsKt.getColoredDrawable(resources, R.drawable.ic_file_vector, this.columns, 255);
        Resources resources1 = appCompatActivity.getResources();
        Intrinsics.checkNotNullExpressionValue(resources1, "appCompatActivity.resources");
        this.folderIcon = StorageUtilsKt.getColoredDrawable(resources1, R.drawable.ic_folder, this.columns, 255);
        this.otgMode = StorageUtilsKt.hasOtgConnected(appCompatActivity);
        this.fileIcon.setAlpha(180);
        this.folderIcon.setAlpha(180);
        // The pixel size of the bigger_text dimension, applied to both text lines of every row.
        this.textSize = this.resources.getDimension(R.dimen.bigger_text);

    }
    @Override
    public int getMenuResId() {
        return 0;
    }

    @Override
    public boolean isSelectable(int position) {
        // No position is selectable, so rows are only browsed and clicked.
        return false;
    }

    @Override
    public void onActionItemClick(int position) {
    }

    @Override
    public int indexOfItem(int fileItem) {
        int index = 0;
        for (FileItem path : items) {
            if (path.filePath.hashCode() == fileItem) {
                return index;
            }
            index++;
        }
        return -1;
    }

    @Override
    public void onActionModeStarted() {
    }

    @Override
    public void onActionModeEnded() {
    }

    @Override
    public int getSelectableCount() {
        return items.size();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Integer getItemIdAt(int i) {
        // Ids are path hash codes, the form that indexOfItem expects.
        return Integer.valueOf(items.get(i).filePath.hashCode());
    }

    @Override
    public void prepareMenu(Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "menu");

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        SelectableAdapter.SelectableViewHolder holder = (SelectableAdapter.SelectableViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(holder, "holder");
        FileItem item = this.items.get(i);
        // A fresh bind action captures this item so the holder can fill the row view.
        holder.bindView(item, true, false, new FileItemBindAction(this, item));
        setViewHolderTag(holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        return createViewHolder(R.layout.filepicker_list_item, viewGroup);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        SelectableAdapter.SelectableViewHolder holder = (SelectableAdapter.SelectableViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(holder, "holder");
        super.onViewRecycled(holder);
        // The same lifecycle guard as in binding, since Glide.with needs a live activity.
        if (!(this.activity.isDestroyed()) && !(this.activity.isFinishing())) {
            RequestManager glide = Glide.with(this.activity);
            View view = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(view, "holder.itemView");
            ImageView view1 = (ImageView) view.findViewById(R.id.iv_list_of_item);
            Intrinsics.checkNotNull(view1);
            // Clearing the ImageView cancels any pending load, so a finished request cannot draw
            // into the reused row.
            glide.clear(view1);
        }
    }

}
