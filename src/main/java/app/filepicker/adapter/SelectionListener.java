/*
 * Turns drag-selection events from CustomRecyclerView into selection changes on a
 * SelectableAdapter. A single hit selects one position. A range event selects every position
 * between item and current and deselects the rest of the span reached so far, so moving back
 * shrinks the selection.
 */
package app.filepicker.adapter;

import kotlin.ranges.RangesKt;

import com.qualedex.game.recorder.ui.view.CustomRecyclerView;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

import java.util.ArrayList;
import java.util.Iterator;

public final class SelectionListener implements CustomRecyclerView.DragSelectListener {
    public final SelectableAdapter adapter;

    public SelectionListener(SelectableAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemSelected(int item) {
        this.adapter.setItemSelected(true, item, true);
    }

    @Override
    public void onRangeSelected(int item, int current, int minReached, int maxReached) {

        // current and minReached are clamped to 0, but maxReached is not. A maxReached below the
        // range start makes the ranges that end at it empty.
        SelectableAdapter adapter = this.adapter;
        int currentPos = Math.max(0, current);
        int minPos = Math.max(0, minReached);
        // When current equals item, every position in minPos..maxReached except item is
        // deselected, and item is left as is. For example, item 5, min 3 and max 8 deselect 3, 4,
        // 6, 7 and 8.
        if (item == currentPos) {
            IntProgression intIterable = new IntRange(minPos, maxReached);
            ArrayList<Integer> numbers = new ArrayList<>();
            Iterator<Integer> iterator = intIterable.iterator();
            while (iterator.hasNext()) {
                Integer next = iterator.next();
                if (next.intValue() != item) {
                    numbers.add(next);
                }
            }
            for (Number number : numbers) {
                int position = number.intValue();
                adapter.setItemSelected(false, position, true);
            }
        } else if (currentPos > item) {
            if (item <= currentPos) {
                for (int j = item; ; j++) {
                    adapter.setItemSelected(true, j, true);
                    if (j == currentPos) {
                        break;
                    }
                }
            }
            if (maxReached > -1 && maxReached > currentPos) {
                IntProgression intIterable = new IntRange(currentPos + 1, maxReached);
                ArrayList<Integer> numbers = new ArrayList<>();
                Iterator<Integer> iterator1 = intIterable.iterator();
                while (iterator1.hasNext()) {
                    Integer next = iterator1.next();
                    if (next.intValue() != item) {
                        numbers.add(next);
                    }
                }
                for (Number number : numbers) {
                    int position = number.intValue();
                    adapter.setItemSelected(false, position, true);
                }
            }
            if (minPos > -1) {
                for (; minPos < item; minPos++) {
                    adapter.setItemSelected(false, minPos, true);
                }
            }
        } else {
            // Backward case, for example item 5, current 2, min 0 and max 7: this selects 2 to 5,
            // deselects 0 and 1, then 6 and 7.
            if (currentPos <= item) {
                for (int j = currentPos; ; j++) {
                    adapter.setItemSelected(true, j, true);
                    if (j == item) {
                        break;
                    }
                }
            }
            if (minPos > -1 && minPos < currentPos) {
                IntProgression intIterable = RangesKt.until(minPos, currentPos);
                ArrayList<Integer> numbers = new ArrayList<>();
                Iterator<Integer> iterator1 = intIterable.iterator();
                while (iterator1.hasNext()) {
                    Integer next = iterator1.next();
                    if (next.intValue() != item) {
                        numbers.add(next);
                    }
                }
                for (Number number : numbers) {
                    int position = number.intValue();
                    adapter.setItemSelected(false, position, true);
                }
            }
            if (maxReached > -1) {
                int j = item + 1;
                if (j <= maxReached) {
                    while (true) {
                        adapter.setItemSelected(false, j, true);
                        if (j == maxReached) {
                            break;
                        }
                        j += 1;
                    }
                }
            }
        }
        // A range spanning more than one position clears the adapter's anchorPosition.
        if (minReached != maxReached) {
            this.adapter.anchorPosition = -1;
        }

    }
}
