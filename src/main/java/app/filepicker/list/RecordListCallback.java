/*
 * Receives a loaded list of FileItem objects and hands it to a FileListRefresher run on the
 * activity's UI thread, where view changes must happen, whatever thread delivered the list.
 */
package app.filepicker.list;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

import app.data.model.FileItem;

import java.util.List;

public final class RecordListCallback extends Lambda<Unit> implements Function1<List<? extends FileItem>, Unit>
{
    public final ListItemsTask task;
    
    public RecordListCallback(final ListItemsTask task) {
        super(1);
        this.task = task;
    }
    
    @Override
    public Unit invoke(final List<? extends FileItem> o) {
        final List list = (List)o;
        Intrinsics.checkNotNullParameter(list, "it");
        this.task.outer.activity.runOnUiThread(new FileListRefresher(this, list));
        return Unit.INSTANCE;
    }
}
