package app.data.callback;

import androidx.viewpager.widget.ViewPager;

import p.l.b.l_2;

/**
 * Forwards only the position passed to c; callback must be non-null, since c never checks it.
 */
public final class PageChangeListener implements ViewPager.OnPageChangeListener {
    public final l_2 callback;

    public PageChangeListener(l_2 callback) {
        this.callback = callback;
    }

    @Override
    public void b(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void c(int position) {
        this.callback.d(position);
    }
}
