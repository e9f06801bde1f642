package app.files.ops;

import android.app.Activity;

import p.Unit;
import p.l.b.Function0;
import p.l.b.Function1;
import p.l.c.Lambda;

public final class ScanPathAction extends Lambda implements Function0<Unit> {
    public final Activity activity;
    public final Function1<Boolean, Unit> callback;
    public final String path;

    public ScanPathAction(Activity activity, Function1<Boolean, Unit> callback2, String str) {
        super(0);
        this.activity = activity;
        this.callback = callback2;
        this.path = str;
    }

    @Override
    public final Unit invoke() {
        // Success is posted before the recursive scan starts. The callback therefore never waits
        // for the scan and always gets true.
        activity.runOnUiThread(new ScanPathDoneRunnable(this));

        StorageUtilsKt.scanPathsRecursively(activity, p.h.c.a(new String[]{path}), null);
        return Unit.INSTANCE;
    }
}
