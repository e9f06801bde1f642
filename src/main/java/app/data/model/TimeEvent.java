/*
 * Immutable event carrying a whole number of seconds.
 */
package app.data.model;

public final class TimeEvent {
    public final int seconds;

    public TimeEvent(int seconds) {
        this.seconds = seconds;
    }
}
