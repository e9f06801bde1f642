package app.files.ops;

import p.Unit;
import p.l.b.Function1;

/**
 * Static slot for one result callback. Null means none is set, and a new assignment replaces the
 * old one.
 */
public final class ResultCallbackHolder {
    public static Function1<? super Boolean, Unit> callback = null;
}
