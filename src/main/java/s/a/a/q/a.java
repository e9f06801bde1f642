/*
 * Sends EventBus log output to Android's log under the fixed tag "EventBus", skipping level OFF
 * and letting c pick the priority. The static block checks once, at class load, whether
 * android.util.Log can be found.
 */
package s.a.a.q;

import android.util.Log;

import java.util.logging.Level;

import org.greenrobot.eventbus.Logger;

public class a implements Logger {

    // Whether android.util.Log can be loaded at runtime
    public static final boolean a_4;

    static {
        boolean available;
        try {
            Class.forName("android.util.Log");
            available = true;
        } catch (ClassNotFoundException e) {
            available = false;
        }
        a_4 = available;
    }

    public a(String tag) {}

    @Override
    public void log(Level level, String msg) {
        // Without this check OFF, which has the largest intValue, would be printed as ERROR.
        if (level != Level.OFF) {
            Log.println(c(level), "EventBus", msg);
        }
    }

    @Override
    public void log(Level level, String msg, Throwable thrown) {
        if (level != Level.OFF) {
            Log.println(c(level), "EventBus", msg + '\n' + Log.getStackTraceString(thrown));
        }
    }

    // Maps a java.util.logging level to an Android log priority
    public final int c(Level level) {
        int value = level.intValue();
        // Standard levels map as FINE (500) to DEBUG, INFO (800) to INFO, WARNING (900) to WARN
        // and SEVERE (1000) to ERROR.
        if (value < 800) {
            if (value < 500) {
                return Log.VERBOSE;
            } else {
                return Log.DEBUG;
            }
        } else if (value < 900) {
            return Log.INFO;
        } else if (value < 1000) {
            return Log.WARN;
        } else {
            return Log.ERROR;
        }
    }
}
