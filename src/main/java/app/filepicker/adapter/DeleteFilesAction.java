/*
 * Deletes the selected recordings of a RecordsAdapter, then hands the outcome back to the UI
 * thread. It reads the adapter's selected ids and records. On Q and above it removes each matching
 * file through MediaStore, and below that by its file path. Finally it posts a RecordsUpdateTask
 * carrying the removed positions, the deleted records and the index found for record id 0.
 */
package app.filepicker.adapter;

import android.net.Uri;
import android.provider.MediaStore;

import app.data.model.Record;
import app.files.ops.StorageUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class DeleteFilesAction extends Lambda<Unit> implements Function0<Unit> {
    public final ShowInterstitialAction owner;

    public DeleteFilesAction(ShowInterstitialAction owner) {
        super(0);
        this.owner = owner;
    }

    @Override
    public Unit invoke() {
        RecordsAdapter adapter = this.owner.fragment;
        // With an empty selection nothing is deleted and no update task is posted.
        if (!adapter.selectedItemIds.isEmpty()) {
            // index of the first record whose id is 0, or -1
            Iterator<Record> iterator = adapter.records.iterator();
            int recordId = 0;
            while (true) {
                if (!iterator.hasNext()) {
                    recordId = -1;
                    break;
                }
                Record record = iterator.next();
                if (record.recordId == 0) {
                    break;
                }
                recordId++;
            }
            ArrayList<Record> deleteRecords = new ArrayList<>();
            for (Record element : adapter.records) {
                // selectedItemIds holds record ids, not list indices.
                if (adapter.selectedItemIds.contains(element.recordId)) {
                    deleteRecords.add(element);
                }
            }
            // Positions are gathered before any deletion runs.
            ArrayList<Integer> removedPositions = adapter.getSelectedPositions(true);
            if (StorageUtilsKt.isQAbove()) {
                for (Record selectedRecord : deleteRecords) {
                    // On Q and above each row is removed from the primary external video
                    // collection by its _id, which is the record's id. For example, id 42 deletes
                    // the row where _id = "42".
                    Uri contentUri = MediaStore.Video.Media.getContentUri("external_primary");
                    String[] args = {String.valueOf(selectedRecord.recordId)};
                    adapter.activity.getContentResolver().delete(contentUri, "_id = ?", args);
                }
            } else {
                for (Record record1 : deleteRecords) {
                    StorageUtilsKt.deleteFile(adapter.activity, StorageUtilsKt.toFileDirItem(new File(record1.path), adapter.activity), false, null);
                }
            }
            // The update goes through runOnUiThread because, when started from
            // ShowInterstitialAction, invoke runs through StorageUtilsKt.runInBackground.
            adapter.activity.runOnUiThread(new RecordsUpdateTask(adapter, removedPositions, deleteRecords, recordId));
        }
        return Unit.INSTANCE;
    }
}
