/*
 * Function1 that accepts a throwable and yields null, with two shared instances built once when
 * the class loads.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Both modes ignore the given throwable and return null
public final class NullFunction extends Lambda implements Function1 {

    public static final NullFunction NULL_FUNCTION;
    public static final NullFunction NULL_FUNCTION_ALT;

    public final int mode;

    public NullFunction(int mode) {
        super(1);
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object any) {
        switch (this.mode) {
            case 0: {
                // The cast still runs, so a non-null argument that is not a Throwable throws
                // ClassCastException.
                Throwable th = (Throwable) any;
                return null;
            }
            case 1: {
                Throwable th = (Throwable) any;
                return null;
            }
        }

        // Other modes throw NullPointerException.
        throw null;
    }

    static {
        NULL_FUNCTION = new NullFunction(0);
        NULL_FUNCTION_ALT = new NullFunction(1);
    }
}
