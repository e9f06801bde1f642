/*
 * One-argument callback that, given a list position, puts the title of the matching record from
 * the fragment's RecordsAdapter on the records scroller.
 */
package app.ui.records;

import com.qualedex.game.recorder.R;
import com.qualedex.game.recorder.ui.fragment.RecordFragment;
import com.qualedex.game.recorder.ui.view.CustomScroller;

import app.data.model.Record;
import app.filepicker.adapter.RecordsAdapter;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class RecordScrollHandler extends Lambda<Unit> implements Function1<Integer, Unit> {
    public final RecordFragment fragment;

    public RecordScrollHandler(RecordFragment _fragment) {
        super(1);
        this.fragment = _fragment;
    }

    @Override
    public Unit invoke(Integer position) {
        // Unboxes the position and delegates to the int overload, returning Unit as Function1
        // requires.
        this.invoke(position.intValue());
        return Unit.INSTANCE;
    }

    // Shows the title of the record at the scrolled position in the scroller
    public void invoke(int pos) {
        RecordsAdapter adapter = RecordFragment.recordsAdapterOf(fragment);
        // Nothing happens until the fragment has an adapter; a position past the end gives a null
        // record and an empty label instead of an exception, so position 5 with 3 records shows
        // nothing.
        if (adapter != null) {
            Record record = CollectionsKt.getOrNull(adapter.records, pos);
            CustomScroller scroller = (CustomScroller) fragment.findCachedView(R.id.records_odadingscroller);
            String title = record != null ? record.title : null;
            if (title == null) {
                title = "";
            }
            scroller.setText(title);
        }
    }
}
