/*
 * When run, reports success to an optional Boolean callback. DeleteFileAction posts it with
 * runOnUiThread after a delete succeeds.
 */
package app.files.ops;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class NotifyTrueRunnable implements Runnable {

    public final Function1<Boolean, Unit> callback;

    public NotifyTrueRunnable(Function1<Boolean, Unit> callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        Function1<Boolean, Unit> callback2 = callback;
        // With a null callback, run does nothing.
        if (callback2 != null) {
            callback2.invoke(true);
        }
    }
}
