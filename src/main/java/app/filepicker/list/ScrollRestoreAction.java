/*
 * Looks up the recycler view rv_filepicker and the CustomScroller odadingscroller_filepicker in
 * the given view, and copies the list's current vertical scroll offset into the scroller through
 * setScrollToY.
 */
package app.filepicker.list;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

import android.view.View;

import com.qualedex.game.recorder.R;
import com.qualedex.game.recorder.ui.view.CustomRecyclerView;
import com.qualedex.game.recorder.ui.view.CustomScroller;

public final class ScrollRestoreAction extends Lambda<Unit> implements Function0<Unit>
{
    /**
     * Must contain both the list and the scroller; if either lookup returns null, invoke throws
     * when it calls a method on it.
     */
    public final View view;
    
    public ScrollRestoreAction(final View view) {
        super(0);
        this.view = view;
    }
    
    @Override
    public Unit invoke() {
        ((CustomScroller)this.view.findViewById(R.id.odadingscroller_filepicker)).setScrollToY(((CustomRecyclerView)this.view.findViewById(R.id.rv_filepicker)).computeVerticalScrollOffset());
        return Unit.INSTANCE;
    }
}
