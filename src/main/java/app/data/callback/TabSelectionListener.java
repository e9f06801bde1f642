package app.data.callback;

import com.google.android.material.tabs.TabLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Forwards tab events to two optional callbacks; a null callback turns that event into a no-op.
 */
public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final Function1<TabLayout.Tab, Unit> onReselect;
    public final Function1<TabLayout.Tab, Unit> onSelect;

    public TabSelectionListener(Function1<TabLayout.Tab, Unit> onReselect, Function1<TabLayout.Tab, Unit> onSelect) {
        this.onReselect = onReselect;
        this.onSelect = onSelect;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Only checks the tab; this event calls neither callback.
        Intrinsics.checkNotNullParameter(tab, "tab");
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        Intrinsics.checkNotNullParameter(tab, "tab");
        if (this.onSelect != null) {
            this.onSelect.invoke(tab);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Intrinsics.checkNotNullParameter(tab, "tab");
        if (this.onReselect != null) {
            this.onReselect.invoke(tab);
        }
    }
}
