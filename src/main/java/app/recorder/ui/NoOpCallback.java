package app.recorder.ui;

import d.d.a.a;

/**
 * Shared stateless a.b whose a(String) ignores its argument.
 */
public final class NoOpCallback implements a.b {
    public static final NoOpCallback INSTANCE = new NoOpCallback();

    @Override
    public final void a(String str) {
    }
}
