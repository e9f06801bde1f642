/*
 * Callback that closes the screenshot adapter's action mode and then notifies its listener through
 * onNoScreenshot.
 */
package app.filepicker.adapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Ends the action mode and refreshes the screenshots.
 */
public final class ScreenshotRefreshAction extends Lambda<Unit> implements Function0<Unit> {
    public final ScreenshotAdapter adapter;

    public ScreenshotRefreshAction(ScreenshotAdapter adapter) {
        super(0);
        this.adapter = adapter;
    }

    @Override
    public Unit invoke() {
        ScreenshotAdapter screenshotAdapter = this.adapter;

        screenshotAdapter.finishActionMode();

        screenshotAdapter.refreshListener.onNoScreenshot();
        return Unit.INSTANCE;
    }
}
