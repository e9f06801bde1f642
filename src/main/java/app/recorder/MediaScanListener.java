/*
 * Media-scanner completion listener that calls showSavedToast(true) on the given GameService,
 * whatever path or uri the scan reports.
 */
package app.recorder;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.qualedex.game.recorder.service.GameService;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public final GameService service;

    public MediaScanListener(GameService service) {
        this.service = service;
    }

    public final void onScanCompleted(String path, Uri uri) {
        this.service.showSavedToast(true);
    }
}
