/*
 * Callback interface with one method for a found Screenshot and one for none.
 */
package app.data.callback;

import app.data.model.Screenshot;

public interface ScreenshotCallback {
    void onScreenshot(Screenshot screenshot);
    void onNoScreenshot();
}
