/*
 * Background deletion of the selected screenshots. It records where the id-0 screenshot sits,
 * collects the selected screenshots and their positions, and deletes each one. The list change and
 * refresh are then posted to the UI thread through ScreenshotsUpdateTask. The adapter's list is
 * only read here, not changed.
 */
package app.filepicker.adapter;

import android.net.Uri;
import android.provider.MediaStore;

import app.data.model.Screenshot;
import app.files.ops.StorageUtilsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Deletes the selected screenshots and then refreshes the list on the UI thread.
 */
public final class ScreenshotDeleteAction extends Lambda<Unit> implements Function0<Unit> {
    public final InterstitialAction owner;

    public ScreenshotDeleteAction(InterstitialAction owner) {
        super(0);
        this.owner = owner;
    }

    @Override
    public Unit invoke() {
        // The adapter is reached through the InterstitialAction that created this task.
        final ScreenshotAdapter screenshotAdapter = this.owner.owner;

        // When nothing is selected, nothing is deleted and no UI task is posted.
        if (!screenshotAdapter.selectedItemIds.isEmpty()) {
            // position of the screenshot with id 0, or -1
            Iterator<Screenshot> screenshots = screenshotAdapter.screenshots.iterator();
            // Example: ids [7, 0, 3] give 1, and a list without id 0 gives -1.
            int newIndex = 0;
            while (true) {
                if (!screenshots.hasNext()) {
                    newIndex = -1;
                    break;
                }
                if (screenshots.next().recordId == 0) {
                    break;
                }
                newIndex++;
            }

            // Screenshots whose recordId is selected, collected in list order.
            ArrayList<Screenshot> removed = new ArrayList<>();
            for (Screenshot screenshot : screenshotAdapter.screenshots) {
                if (screenshotAdapter.selectedItemIds.contains(screenshot.recordId)) {
                    removed.add(screenshot);
                }
            }

            // The positions are taken before the UI task shrinks the list, so they still match the
            // rows on screen.
            ArrayList<Integer> removedPositions = screenshotAdapter.getSelectedPositions(true);

            if (StorageUtilsKt.isQAbove()) {
                for (Screenshot nextItem : removed) {
                    // From Android Q on, each screenshot is deleted as a MediaStore image row on
                    // the "external_primary" volume. Its recordId is used as the _id.
                    Uri deleteContentUri = MediaStore.Images.Media.getContentUri("external_primary");
                    String[] selectionArgs = new String[]{String.valueOf(nextItem.recordId)};
                    screenshotAdapter.activity.getContentResolver().delete(deleteContentUri, "_id = ?", selectionArgs);
                }
            } else {
                for (Screenshot nextItem : removed) {
                    // Below Q, each screenshot's file path is deleted as a file.
                    StorageUtilsKt.deleteFile(screenshotAdapter.activity,
                            StorageUtilsKt.toFileDirItem(new File(nextItem.path), screenshotAdapter.activity), false, null);
                }
            }
            // The list shrinks in the UI task, so the adapter's data changes on the UI thread only.

            screenshotAdapter.activity.runOnUiThread(new ScreenshotsUpdateTask(screenshotAdapter, removedPositions, removed, newIndex));
        }

        return Unit.INSTANCE;
    }
}
