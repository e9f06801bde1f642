/*
 * A FrameLayout subclass with only the two-argument constructor used for XML inflation, which also
 * checks that the context is not null.
 */
package id.obveza.floatingslideupsheet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import kotlin.jvm.internal.Intrinsics;

public final class FloatingSlideUpLayout extends FrameLayout {
    public FloatingSlideUpLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
    }
}
