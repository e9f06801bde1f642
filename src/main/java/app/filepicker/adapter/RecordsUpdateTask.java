/*
 * Runs on the UI thread after recordings are deleted and removes them from the adapter's list. If
 * the list becomes empty, it reports the no-record state and ends the action mode. Otherwise it
 * notifies the removed positions. If the id-0 record was deleted, it passes a replacement record
 * to the listener.
 */
package app.filepicker.adapter;

import kotlin.collections.CollectionsKt;

import app.data.model.Record;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

/**
 * Refreshes the records list on the UI thread after records were deleted.
 */
public final class RecordsUpdateTask implements Runnable {
    public final RecordsAdapter adapter;
    /**
     * Positions taken before the records were removed, so they still match the rows on screen.
     */
    public final ArrayList removedPositions;
    public final ArrayList removedRecords;
    /**
     * The position the id-0 record had before the removal.
     */
    public final int newIndex;

    public RecordsUpdateTask(RecordsAdapter adapter, ArrayList removedPositions, ArrayList removedVideos, int newIndex) {
        this.adapter = adapter;
        this.removedPositions = removedPositions;
        this.removedRecords = removedVideos;
        this.newIndex = newIndex;
    }

    @Override
    public final void run() {
        // removeAll matches entries by Record equality.
        this.adapter.records.removeAll(this.removedRecords);
        ArrayList<Record> arrayList = this.adapter.records;
        // In the empty branch no per-item removal is notified; the no-record state replaces the
        // list.
        if (arrayList.isEmpty()) { // if record is empty
            this.adapter.refreshListener.onNoRecord(); // run no recording state

            this.adapter.finishActionMode();
        } else {
            this.adapter.onItemsRemoved(this.removedPositions);
            ArrayList removed = this.removedRecords;
            ArrayList removedIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(removed, 10));
            Iterator it = removed.iterator();
            while (it.hasNext()) {
                removedIds.add(((Record) it.next()).recordId);
            }

            Objects.requireNonNull(this.adapter);
            // Checks whether the record with id 0 was among the deleted ones.
            boolean contains = removedIds.contains(0);
            if (contains) { // the record with id 0 was among the deleted ones
                final RecordsAdapter recordsAdapter = this.adapter;
                // Clamped to the last remaining record. Example: newIndex 5 with 3 records left
                // gives min(5, 2) = 2. The list is not empty here, so the index is at least 0.
                int min = Math.min(this.newIndex, recordsAdapter.records.size() - 1);
                Object o1 = recordsAdapter.records.get(min);
                Intrinsics.checkNotNullExpressionValue(o1, "records[newIndex]");
                Record record = (Record) o1;
                recordsAdapter.refreshListener.onRecord(record);
            }
        }
    }
}
