/*
 * When run, reports failure to an optional Boolean callback, so a false result can be posted to
 * another thread such as the UI thread.
 */
package app.files.ops;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class NotifyFalseRunnable implements Runnable {
    public final Function1<Boolean, Unit> callback;

    public NotifyFalseRunnable(Function1<Boolean, Unit> callback2) {
        this.callback = callback2;
    }

    @Override
    public final void run() {
        Function1<Boolean, Unit> callback2 = callback;
        // With a null callback, run does nothing.
        if (callback2 != null) {
            callback2.invoke(false);
        }
    }
}
