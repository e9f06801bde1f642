/*
 * Immutable event object carrying a single muted flag.
 */
package app.data.model;

public final class MuteEvent {
    public final boolean muted;

    public MuteEvent(boolean muted) {
        this.muted = muted;
    }
}
