package app.files.ops;

import android.app.Service;

public final class StartForegroundBuilderRunnable implements Runnable {
    public final Service service;
    public final k.i.b.h builder;

    public StartForegroundBuilderRunnable(Service service, k.i.b.h builder) {
        this.service = service;
        this.builder = builder;
    }

    @Override
    public final void run() {
        // Builds the notification when run, not when posted, using the same id 11 as
        // StartForegroundRunnable.
        service.startForeground(11, builder.a());
    }
}
