/*
 * Callback given to RenameDialog. After a rename it closes the adapter's action mode and then
 * notifies the adapter's listener through onNoRecord.
 */
package app.filepicker.adapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Ends the action mode and refreshes the records after a rename.
 */
public final class RecordRefreshAction extends Lambda<Unit> implements Function0<Unit> {
    public RecordRefreshAction(RecordsAdapter adapter) {
        super(0);
        this.adapter = adapter;
    }

    @Override
    public Unit invoke() {
        final RecordsAdapter adapter = this.adapter;
        adapter.finishActionMode();

        adapter.refreshListener.onNoRecord();

        return Unit.INSTANCE;
    }

    public final RecordsAdapter adapter;
}
