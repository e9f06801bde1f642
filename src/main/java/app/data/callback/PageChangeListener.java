package app.data.callback;

import androidx.viewpager.widget.ViewPager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Forwards only the position passed to onPageSelected; callback must be non-null, since onPageSelected never checks it.
 */
public final class PageChangeListener implements ViewPager.OnPageChangeListener {
    public final Function1<Integer, Unit> callback;

    public PageChangeListener(Function1<Integer, Unit> callback) {
        this.callback = callback;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        this.callback.invoke(position);
    }
}
