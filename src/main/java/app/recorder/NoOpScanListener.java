/*
 * Scan completion listener that ignores every result; one shared instance serves wherever no
 * reaction is wanted.
 */
package app.recorder;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class NoOpScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public static final NoOpScanListener instance = new NoOpScanListener();

    public final void onScanCompleted(String path, Uri uri) {
    }
}
