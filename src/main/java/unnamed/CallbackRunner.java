/*
 * Runnable that reports failure to a rename callback: in either of its two modes it reads the
 * callback from the RenameFileCallback target and, when one is set, invokes it with false.
 */
package unnamed;

import app.files.ops.RenameFileCallback;

import kotlin.jvm.functions.Function1;

public final class CallbackRunner implements Runnable {

    public final Object target;
    public final int mode;

    public CallbackRunner(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                Function1<Boolean, ?> callback = ((RenameFileCallback) this.target).callback;
                // A missing callback is skipped silently.
                if (callback != null) {
                    callback.invoke(
                            Boolean.FALSE
                    );
                }
                return;
            }
            case 1: {
                Function1<Boolean, ?> callback = ((RenameFileCallback) this.target).callback;
                if (callback != null) {
                    callback.invoke(
                            Boolean.FALSE
                    );
                }
                return;
            }
        }

        // Any mode other than 0 or 1 ends here and throws NullPointerException.
        throw null;
    }
}
