package app.ui.records;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import p.l.c.h;

/**
 * Base for custom relative layouts; subclasses build children in setupViews and refresh them in
 * updateState.
 */
public abstract class BaseRelativeLayout extends RelativeLayout {

    public BaseRelativeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        h.e(context, "context");
        h.e(attributeSet, "attributeSet");
    }

    public abstract void setupViews();

    public abstract void updateState();

}
