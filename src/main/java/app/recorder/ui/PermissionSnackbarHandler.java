package app.recorder.ui;

import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.qualedex.game.recorder.MainActivity;
import com.qualedex.game.recorder.R;

import d.e.b.c.y.o_2;
import d.e.b.c.y.p_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Receives a permission result. False shows a message with an Allow action that calls
 * initOrRequestPermission; true continues startup through initAfterPermission.
 */
public final class PermissionSnackbarHandler extends Lambda implements Function1<Boolean, Unit> {
    public final MainActivity activity;

    public PermissionSnackbarHandler(MainActivity mainActivity) {
        super(1);
        this.activity = mainActivity;
    }

    @Override
    public Unit invoke(Boolean obj) {
        if (!obj.booleanValue()) {
            MainActivity mainActivity = this.activity;
            RelativeLayout relativeLayout = (RelativeLayout) mainActivity.findViewCached(R.id.layout_main);
            String string = mainActivity.getString(R.string.allow_all_permission);

            // Walk up from the layout: a CoordinatorLayout wins, else the content frame, else the outermost FrameLayout
            View view = relativeLayout;
            ViewGroup parentGroup = null;
            do {
                if (view instanceof CoordinatorLayout) {
                    parentGroup = (ViewGroup) view;
                    break;
                }
                // Ordinary FrameLayouts are recorded but the walk goes on, so each higher one
                // replaces the last; only the content frame stops it.
                if (view instanceof FrameLayout) {
                    parentGroup = (ViewGroup) view;
                    if (view.getId() == android.R.id.content) {
                        break;
                    }
                }
                if (view != null) {
                    ViewParent parent = view.getParent();
                    // A parent that is not a View ends the walk at the top of the hierarchy.
                    view = parent instanceof View ? (View) parent : null;
                }
            } while (view != null);
            // Also reached when layout_main is not found, because a null start view ends the loop
            // at once.
            if (parentGroup == null) {
                throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
            }

            LayoutInflater inflater = LayoutInflater.from(parentGroup.getContext());
            // Both style attributes must resolve, neither left at the -1 default, to pick the mtrl
            // layout; otherwise the design layout is used.
            TypedArray styles = parentGroup.getContext().obtainStyledAttributes(Snackbar.s);
            int firstStyle = styles.getResourceId(0, -1);
            int secondStyle = styles.getResourceId(1, -1);
            styles.recycle();
            // The parent only supplies layout params; attachToRoot is false, so this call does not
            // add the view.
            SnackbarContentLayout contentLayout = (SnackbarContentLayout) inflater.inflate(
                    firstStyle != -1 && secondStyle != -1
                            ? R.layout.mtrl_layout_snackbar_include
                            : R.layout.design_layout_snackbar_include,
                    parentGroup, false);
            Snackbar snackbar = new Snackbar(parentGroup, contentLayout, contentLayout);
            ((SnackbarContentLayout) snackbar.c_3.getChildAt(0)).getMessageView().setText(string);
            snackbar.e = -2;

            String actionText = mainActivity.getString(R.string.allow);
            ActivityClickListener clickListener = new ActivityClickListener(mainActivity);
            TextView actionView = ((SnackbarContentLayout) snackbar.c_3.getChildAt(0)).getActionView();
            // An empty action text hides the action view and clears its listener instead of
            // showing a blank button.
            if (!TextUtils.isEmpty(actionText)) {
                snackbar.r = true;
                actionView.setVisibility(View.VISIBLE);
                actionView.setText(actionText);
                actionView.setOnClickListener(new o_2(snackbar, clickListener));
            } else {
                actionView.setVisibility(View.GONE);
                actionView.setOnClickListener(null);
                snackbar.r = false;
            }
            View snackbarView = snackbar.c_3;

            // Hand the snackbar to the shared snackbar manager
            p_2 manager = p_2.b();
            int duration = snackbar.i();
            p_2.b managerCallback = snackbar.m;
            // Whichever branch runs, duration is written to the entry tied to managerCallback, or
            // a new entry is built with it.
            synchronized (manager.a) {
                if (manager.c(managerCallback)) {
                    p_2.c current = manager.c;
                    current.b = duration;
                    manager.b.removeCallbacksAndMessages(current);
                    manager.g(manager.c);
                } else {
                    if (manager.d(managerCallback)) {
                        manager.d.b = duration;
                    } else {
                        manager.d = new p_2.c(duration, managerCallback);
                    }
                    p_2.c current = manager.c;
                    if (current == null || !manager.a(current, 4)) {
                        manager.c = null;
                        manager.h();
                    }
                }
            }
            snackbarView.getViewTreeObserver().addOnPreDrawListener(new SnackbarPreDrawListener(snackbarView));
        } else {
            MainActivity mainActivity2 = this.activity;
            mainActivity2.initAfterPermission();
        }
        return Unit.INSTANCE;
    }
}
