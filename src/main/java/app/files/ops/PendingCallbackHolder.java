/*
 * Holds one pending Boolean result callback in a mutable static field, which starts as null.
 */
package app.files.ops;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PendingCallbackHolder {
    public static Function1<? super Boolean, Unit> callback = null;
}
