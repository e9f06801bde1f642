package app.ui.records;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import org.greenrobot.eventbus.EventBus;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base for custom relative layouts; subclasses build children in setupViews and refresh them in
 * updateState.
 */
public abstract class BaseRelativeLayout extends RelativeLayout {

    public BaseRelativeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attributeSet, "attributeSet");
    }

    public abstract void setupViews();

    public abstract void updateState();

    // The page's child view with this id.
    public View findCachedView(int id) {
        return findViewById(id);
    }

    // Called from the host activity's onResume: the page brings itself up to date.
    public void onHostResume() {
        updateState();
    }

    // Called from the host activity's onDestroy: the page stops receiving events.
    public void onHostDestroy() {
        EventBus.getDefault().unregister(this);
    }

    // Off the window (its page left the pager): the page stops receiving events until it is attached again.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

}
