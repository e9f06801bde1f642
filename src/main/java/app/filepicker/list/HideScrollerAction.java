package app.filepicker.list;

import com.qualedex.game.recorder.ui.view.CustomScroller;

/**
 * No-argument action that hides the given scroller and returns p.g.a.
 */
public final class HideScrollerAction extends p.l.c.i_2 implements p.l.b.a<p.g>
{
    public final CustomScroller scroller;
    
    public HideScrollerAction(final CustomScroller scroller) {
        super(0);
        this.scroller = scroller;
    }
    
    @Override
    public Object invoke() {
        this.scroller.hide();
        return p.g.a;
    }
}
