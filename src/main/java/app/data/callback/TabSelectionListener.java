package app.data.callback;

import com.google.android.material.tabs.TabLayout;

import p.l.b.l_2;
import p.l.c.h;

/**
 * Forwards tab events to two optional callbacks; a null callback turns that event into a no-op.
 */
public final class TabSelectionListener implements TabLayout.d_2 {
    public final l_2 onReselect;
    public final l_2 onSelect;

    public TabSelectionListener(l_2 onReselect, l_2 onSelect) {
        this.onReselect = onReselect;
        this.onSelect = onSelect;
    }

    @Override
    public void a(TabLayout.Tab tab) {
        // Only checks the tab; this event calls neither callback.
        h.e(tab, "tab");
    }

    @Override
    public void b(TabLayout.Tab tab) {
        h.e(tab, "tab");
        if (this.onSelect != null) {
            this.onSelect.d(tab);
        }
    }

    @Override
    public void c(TabLayout.Tab tab) {
        h.e(tab, "tab");
        if (this.onReselect != null) {
            this.onReselect.d(tab);
        }
    }
}
