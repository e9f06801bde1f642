/*
 * Reports success to the callback and then scans one path recursively.
 */
package app.files.ops;

import android.app.Activity;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ScanPathAction extends Lambda<Unit> implements Function0<Unit> {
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
        // This is posted to the UI thread before the scan starts, so the callback may hear true
        // before scanning ends.
        activity.runOnUiThread(new ScanPathDoneRunnable(this));

        // A null completion action is passed, so nothing here learns when the recursive scan
        // finishes.
        StorageUtilsKt.scanPathsRecursively(activity, CollectionsKt.arrayListOf(new String[]{path}), null);
        return Unit.INSTANCE;
    }
}
