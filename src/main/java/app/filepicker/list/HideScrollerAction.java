/*
 * Wraps CustomScroller.hide as a function value, so it can be passed wherever a Function0 is
 * expected.
 */
package app.filepicker.list;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

import com.qualedex.game.recorder.ui.view.CustomScroller;

/**
 * No-argument action that hides the given scroller and returns Unit.INSTANCE.
 */
public final class HideScrollerAction extends Lambda<Unit> implements Function0<Unit>
{
    /**
     * The scroller hidden on every call to invoke.
     */
    public final CustomScroller scroller;
    
    public HideScrollerAction(final CustomScroller scroller) {
        super(0);
        this.scroller = scroller;
    }
    
    @Override
    public Unit invoke() {
        this.scroller.hide();
        return Unit.INSTANCE;
    }
}
