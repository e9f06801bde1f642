/*
 * Permission-result callback for MainActivity. On a false result, it climbs the view tree from
 * R.id.layout_main to find a host ViewGroup. It then shows an indefinite Snackbar whose action is
 * an ActivityClickListener, so tapping Allow goes back into the permission request. On a true
 * result, it only calls setupPager.
 */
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


import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Receives a permission result. False shows a message with an Allow action that calls
 * initOrRequestPermission; true continues startup through setupPager.
 */
public final class PermissionSnackbarHandler extends Lambda<Unit> implements Function1<Boolean, Unit> {
    public final MainActivity activity;

    public PermissionSnackbarHandler(MainActivity mainActivity) {
        super(1);
        this.activity = mainActivity;
    }

    @Override
    public Unit invoke(Boolean obj) {
        if (!obj.booleanValue()) {
            MainActivity mainActivity = this.activity;
            RelativeLayout relativeLayout = mainActivity.findViewById(R.id.layout_main);
            String string = mainActivity.getString(R.string.allow_all_permission);

            // Walk up from the layout: a CoordinatorLayout wins, else the content frame, else the outermost FrameLayout
            View view = relativeLayout;
            ViewGroup parentGroup = null;
            do {
                if (view instanceof CoordinatorLayout) {
                    parentGroup = (ViewGroup) view;
                    break;
                }
                // A FrameLayout is kept, but the climb goes on, so a later CoordinatorLayout or
                // the content frame replaces it. For example, layout_main inside a plain
                // FrameLayout inside android.R.id.content ends on the content frame.
                if (view instanceof FrameLayout) {
                    parentGroup = (ViewGroup) view;
                    if (view.getId() == android.R.id.content) {
                        break;
                    }
                }
                // The climb stops when the parent is not a View, which happens at the top of the
                // hierarchy.
                if (view != null) {
                    ViewParent parent = view.getParent();
                    view = parent instanceof View ? (View) parent : null;
                }
            } while (view != null);
            // This is reached when no CoordinatorLayout or FrameLayout lies on the path, including
            // when findViewById returns null and the loop exits at once.
            if (parentGroup == null) {
                throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
            }

            String actionText = mainActivity.getString(R.string.allow);
            ActivityClickListener clickListener = new ActivityClickListener(mainActivity);
            // LENGTH_INDEFINITE keeps the message shown until the action is tapped or the Snackbar
            // is dismissed some other way.
            Snackbar.make(parentGroup, string, Snackbar.LENGTH_INDEFINITE).setAction(actionText, clickListener).show();
        } else {
            MainActivity mainActivity2 = this.activity;
            // Only a grant continues setup; a denial never reaches setupPager from here.
            mainActivity2.setupPager();
        }
        return Unit.INSTANCE;
    }
}
