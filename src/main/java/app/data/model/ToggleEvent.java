/*
 * Immutable event carrying a single enabled flag.
 */
package app.data.model;

public final class ToggleEvent {
    public final boolean enabled;

    public ToggleEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
