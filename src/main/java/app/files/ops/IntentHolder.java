/*
 * Holds one process-wide Intent in a mutable static field, which starts as null.
 */
package app.files.ops;

import android.content.Intent;

public final class IntentHolder {
    public static Intent intent = null;
}
