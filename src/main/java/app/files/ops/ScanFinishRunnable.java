/*
 * Runs on the UI thread for ScanFinishAction and reports success to that action's callback,
 * skipping a null callback.
 */
package app.files.ops;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ScanFinishRunnable implements Runnable {
    public final ScanFinishAction owner;

    public ScanFinishRunnable(ScanFinishAction callback) {
        this.owner = callback;
    }

    @Override
    public final void run() {
        Function1<Boolean, Unit> callback = owner.callback;
        if (callback != null) {
            callback.invoke(true);
        }
    }
}
