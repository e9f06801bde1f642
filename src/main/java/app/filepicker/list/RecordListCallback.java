package app.filepicker.list;

import app.data.model.FileItem;

import java.util.List;

public final class RecordListCallback extends p.l.c.i_2 implements p.l.b.l_2<List<? extends FileItem>, p.g>
{
    public final ListItemsTask task;
    
    public RecordListCallback(final ListItemsTask task) {
        super(1);
        this.task = task;
    }
    
    @Override
    public Object d(final Object o) {
        final List list = (List)o;
        p.l.c.h.e(list, "it");
        // The refresh is posted with runOnUiThread, so views update on the UI thread whatever
        // thread delivers the list.
        this.task.outer.activity.runOnUiThread(new FileListRefresher(this, list));
        return p.g.a;
    }
}
