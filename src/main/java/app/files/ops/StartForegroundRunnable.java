/*
 * Moves a service into the foreground under notification id 11, using a ready-built Notification.
 * StartForegroundBuilderRunnable uses the same id.
 */
package app.files.ops;

import android.app.Notification;
import android.app.Service;

public final class StartForegroundRunnable implements Runnable {
    public final Service service;
    public final Notification notification;

    public StartForegroundRunnable(Service service, Notification notification) {
        this.service = service;
        this.notification = notification;
    }

    @Override
    public final void run() {
        service.startForeground(11, notification);
    }
}
