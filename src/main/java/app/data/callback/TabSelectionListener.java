/*
 * Adapts TabLayout tab events to two optional Kotlin function callbacks. Selected and unselected
 * tabs are passed to onSelected and onUnselected, and each call is skipped when its function is
 * null. Reselection only runs the non-null check on the tab.
 */
package app.data.callback;

import com.google.android.material.tabs.TabLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final Function1<TabLayout.Tab, Unit> onSelected;
    public final Function1<TabLayout.Tab, Unit> onUnselected;

    /**
     * Either function may be null, and that event is then ignored.
     */
    public TabSelectionListener(Function1<TabLayout.Tab, Unit> onSelected, Function1<TabLayout.Tab, Unit> onUnselected) {
        this.onSelected = onSelected;
        this.onUnselected = onUnselected;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Throws on a null tab and otherwise does nothing.
        Intrinsics.checkNotNullParameter(tab, "tab");
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        Intrinsics.checkNotNullParameter(tab, "tab");
        if (this.onUnselected != null) {
            this.onUnselected.invoke(tab);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Intrinsics.checkNotNullParameter(tab, "tab");
        if (this.onSelected != null) {
            this.onSelected.invoke(tab);
        }
    }
}
