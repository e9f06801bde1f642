package app.filepicker.list;

import android.view.View;

import com.qualedex.game.recorder.R;
import com.qualedex.game.recorder.ui.view.CustomRecyclerView;
import com.qualedex.game.recorder.ui.view.CustomScroller;

public final class ScrollRestoreAction extends p.l.c.i_2 implements p.l.b.a<p.g>
{
    public final View view;
    
    public ScrollRestoreAction(final View view) {
        super(0);
        this.view = view;
    }
    
    /**
     * Copies the recycler's current vertical scroll offset into the scroller so the scroller's
     * position matches the list.
     */
    @Override
    public Object invoke() {
        ((CustomScroller)this.view.findViewById(R.id.odadingscroller_filepicker)).setScrollToY(((CustomRecyclerView)this.view.findViewById(R.id.rv_filepicker)).computeVerticalScrollOffset());
        return p.g.a;
    }
}
