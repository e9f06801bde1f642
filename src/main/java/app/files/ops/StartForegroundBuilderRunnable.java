/*
 * Moves a service into the foreground under notification id 11, using a notification built from
 * the builder only when run. The build therefore happens on whichever thread runs this.
 */
package app.files.ops;

import android.app.Service;

import androidx.core.app.NotificationCompat;

public final class StartForegroundBuilderRunnable implements Runnable {
    public final Service service;
    public final NotificationCompat.Builder builder;

    public StartForegroundBuilderRunnable(Service service, NotificationCompat.Builder builder) {
        this.service = service;
        this.builder = builder;
    }

    @Override
    public final void run() {
        // Id 11 is the same one StartForegroundRunnable uses.
        service.startForeground(11, builder.build());
    }
}
