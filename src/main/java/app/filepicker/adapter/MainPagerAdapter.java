/*
 * Supplies a ViewPager with three pages inflated from fixed layouts. instantiateItem inflates a
 * page, records it in fragmentCache, attaches it, then calls setupViews. destroyItem detaches the
 * page and drops it from the cache, so the cache holds only attached pages.
 */
package app.filepicker.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.qualedex.game.recorder.R;

import app.ui.records.BaseRelativeLayout;

/**
 * The main screen's three pages, in tab order: records, screenshots, settings. Each page is
 * inflated from its layout and kept in fragmentCache under its position while it is in the pager.
 */
public final class MainPagerAdapter extends PagerAdapter {
    /**
     * The array index is the page position, and getCount follows the array length.
     */
    private static final int[] layouts = {R.layout.fragment_record, R.layout.fragment_image, R.layout.fragment_settings};

    private final Context context;
    public final SparseArray<BaseRelativeLayout> fragmentCache = new SparseArray<>();

    public MainPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return layouts.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because addView below attaches the page. Each layout's root must
        // be a BaseRelativeLayout or the cast fails.
        BaseRelativeLayout page = (BaseRelativeLayout) LayoutInflater.from(context).inflate(layouts[position], container, false);
        fragmentCache.put(position, page);
        container.addView(page);
        // setupViews runs only after the page is in the container.
        page.setupViews();
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        fragmentCache.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view is itself the key object, so an identity check matches them.
        return view == object;
    }
}
