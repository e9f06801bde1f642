/*
 * Reports a finished rename as success. It reaches the caller's callback through
 * UpdateLastModifiedAction and its RenameFileCallback, and skips a null callback.
 */
package app.files.ops;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class RenameDoneRunnable implements Runnable {
    public final UpdateLastModifiedAction owner;

    public RenameDoneRunnable(UpdateLastModifiedAction renameTask) {
        this.owner = renameTask;
    }

    @Override
    public final void run() {
        Function1<Boolean, Unit> callback = owner.task.callback;
        if (callback != null) {
            callback.invoke(true);
        }
    }
}
