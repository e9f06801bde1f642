/*
 * Runs on the UI thread after screenshots are deleted and removes them from the adapter's list. If
 * the list is empty, it shows the no-screenshot state and ends the action mode. Otherwise it
 * notifies the removed rows. If the id-0 screenshot was deleted, it hands the screenshot now
 * nearest its old position to onScreenshot.
 */
package app.filepicker.adapter;

import kotlin.collections.CollectionsKt;

import app.data.model.Screenshot;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

/**
 * Refreshes the screenshots list on the UI thread after screenshots were deleted.
 */
public final class ScreenshotsUpdateTask implements Runnable {
    public final ScreenshotAdapter adapter;
    /**
     * Positions captured by ScreenshotDeleteAction before the list changed.
     */
    public final ArrayList removedPositions;
    public final ArrayList removedScreenshots;
    /**
     * The old position of the id-0 screenshot, or -1 if it was absent; in that case the id-0
     * branch below is never taken.
     */
    public final int newIndex;

    public ScreenshotsUpdateTask(ScreenshotAdapter adapter, ArrayList removedPositions, ArrayList removedScreenshots, int newIndex) {
        this.adapter = adapter;
        this.removedPositions = removedPositions;
        this.removedScreenshots = removedScreenshots;
        this.newIndex = newIndex;
    }

    @Override
    public final void run() {
        // removeAll matches entries by Screenshot equality.
        this.adapter.screenshots.removeAll(this.removedScreenshots);
        ArrayList<Screenshot> arrayList = this.adapter.screenshots;
        if (arrayList.isEmpty()) {
            this.adapter.refreshListener.onNoScreenshot();

            this.adapter.finishActionMode();
        }
        else {
            // Row removal is only notified while items remain; an empty list switches to the
            // no-screenshot state instead.
            this.adapter.onItemsRemoved(this.removedPositions);

            final ArrayList<Integer> removedIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(this.removedScreenshots, 10));
            Iterator it = this.removedScreenshots.iterator();
            while (it.hasNext()) {
                Screenshot screenshot = (Screenshot) it.next();
                removedIds.add(screenshot.recordId);
            }

            Objects.requireNonNull(this.adapter);
            boolean contains = removedIds.contains(0);
            if (contains) { // the screenshot with id 0 was among the deleted ones
                final ScreenshotAdapter screenshotAdapter = this.adapter;
                // Example: for ids [7, 0, 3, 9], deleting 0 and 3 leaves [7, 9] with newIndex 1,
                // and min(1, 1) picks 9. Deleting 0, 3 and 9 leaves [7], so min(1, 0) picks 7.
                int min = Math.min(this.newIndex, screenshotAdapter.screenshots.size() - 1);
                Object nextScreenshot = screenshotAdapter.screenshots.get(min);
                Intrinsics.checkNotNullExpressionValue(nextScreenshot, "screenshots[newScreenshotIndex]");
                Screenshot item = (Screenshot) nextScreenshot;
                screenshotAdapter.refreshListener.onScreenshot(item);
            }
        }
    }

}
