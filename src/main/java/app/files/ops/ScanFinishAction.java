/*
 * Turns a scan-completion hook into a UI-thread notification. When invoked, it posts a
 * ScanFinishRunnable that reports true to the stored callback.
 */
package app.files.ops;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ScanFinishAction extends Lambda<Unit> implements Function0<Unit> {
    public final Activity activity;
    public final Function1<Boolean, Unit> callback;

    public ScanFinishAction(Activity activity, Function1<Boolean, Unit> callback2) {
        super(0);
        this.activity = activity;
        this.callback = callback2;
    }

    @Override
    public final Unit invoke() {
        // Because the result is posted with runOnUiThread, this action can be invoked from any
        // thread while the callback still runs on the UI thread.
        activity.runOnUiThread(new ScanFinishRunnable(this));

        return Unit.INSTANCE;
    }
}
