/*
 * Keeps a CustomScroller in step with a RecyclerView. State 1 (dragging) shows the scroller, state
 * 0 (idle) schedules a hide, and any other state does nothing. Each scroll delta is added to the
 * scroller's tracked position, clamped and applied through updatePosition. When scrollEnabled is
 * off, every state change only schedules a hide, and deltas are ignored.
 */
package app.filepicker.list;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualedex.game.recorder.ui.view.CustomScroller;

public final class ScrollerScrollListener extends RecyclerView.OnScrollListener
{
    public final CustomScroller scroller;
    
    public ScrollerScrollListener(final CustomScroller scroller) {
        super();
        this.scroller = scroller;
    }
    
    @Override
    public void onScrollStateChanged(final RecyclerView recyclerView, final int n) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        // With scrolling disabled, the state value is not looked at.
        if (!this.scroller.scrollEnabled) {
            this.scroller.scheduleHide();
            return;
        }
        // 1: the user is dragging the list, 0: the list came to rest
        if (n == 1) {
            this.scroller.show();
        }
        else if (n == 0) {
            this.scroller.scheduleHide();
        }
    }
    
    @Override
    public void onScrolled(final RecyclerView recyclerView, final int n, final int n2) {
        Intrinsics.checkNotNullParameter(recyclerView, "rv");
        if (this.scroller.scrollEnabled) {
            final View handle = this.scroller.handle;
            Intrinsics.checkNotNull(handle);
            // When the handle is not selected, the bubble is blanked and every pending callback or
            // message on the scroller's handler is dropped.
            if (!handle.isSelected()) {
                final TextView bubble = this.scroller.bubble;
                if (bubble != null) {
                    bubble.setAlpha(0.0f);
                }
                if (bubble != null) {
                    bubble.setText("");
                }
                this.scroller.handler.removeCallbacksAndMessages(null);
            }
            this.scroller.currentScrollX += n;
            this.scroller.currentScrollY += n2;
            // Each axis is clamped with 0 and its max; for example, y at 90 plus a dy of 30 with
            // maxScrollY 100 gives 120, which is held at 100 if clamp bounds to that range.
            this.scroller.currentScrollX = (int)this.scroller.clamp(0, this.scroller.maxScrollX, this.scroller.currentScrollX);
            this.scroller.currentScrollY = (int)this.scroller.clamp(0, this.scroller.maxScrollY, this.scroller.currentScrollY);
            this.scroller.updatePosition();
        }
    }
}
