/*
 * Position callback that labels the screenshots scroller with the title of the screenshot at that
 * position in the fragment's ScreenshotAdapter.
 */
package app.ui.records;

import com.qualedex.game.recorder.R;
import com.qualedex.game.recorder.ui.fragment.FragmentImage;
import com.qualedex.game.recorder.ui.view.CustomScroller;

import app.data.model.Screenshot;
import app.filepicker.adapter.ScreenshotAdapter;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ScreenshotScrollHandler extends Lambda<Unit> implements Function1<Integer, Unit> {
    public final FragmentImage fragment;

    public ScreenshotScrollHandler(FragmentImage _fragment) {
        super(1);
        this.fragment = _fragment;
    }

    @Override
    public Unit invoke(Integer position) {
        // The Integer is unboxed here and handled by the int overload; Unit is returned to satisfy
        // Function1.
        this.invoke(position.intValue());
        return Unit.INSTANCE;
    }

    // Shows the title of the screenshot at the scrolled position in the scroller
    public void invoke(int pos) {
        ScreenshotAdapter adapter = FragmentImage.screenshotsAdapterOf(fragment);
        // Without an adapter the call does nothing; getOrNull turns a position outside the list,
        // such as -1, into a null screenshot, and the scroller then shows an empty string.
        if (adapter != null) {
            Screenshot screenshot = CollectionsKt.getOrNull(adapter.screenshots, pos);
            CustomScroller scroller = (CustomScroller) fragment.findCachedView(R.id.screenshots_odadingscroller);
            String title = screenshot != null ? screenshot.title : null;
            if (title == null) {
                title = "";
            }
            scroller.setText(title);
        }
    }
}
