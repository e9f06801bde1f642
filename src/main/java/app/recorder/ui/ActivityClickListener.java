/*
 * Click listener that keeps a MainActivity and, on any click, passes it to
 * MainActivity.initOrRequestPermission; the clicked view is ignored.
 */
package app.recorder.ui;

import android.view.View;

import com.qualedex.game.recorder.MainActivity;

public final class ActivityClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ActivityClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.initOrRequestPermission(this.activity);
    }
}
