/*
 * Receives whether storage access was granted. On success it passes the stored OTG real path to
 * the host's onPathChosen and closes the host dialog. On failure it re-checks the radio button
 * saved in checkedId, so the choice reverts.
 */
package app.filepicker.list;

import app.files.ops.PreferenceStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PermissionResultHandler extends Lambda<Unit> implements Function1<Boolean, Unit> {
    public final PermissionHost host;

    public PermissionResultHandler(PermissionHost host) {
        super(1);
        this.host = host;
    }

    @Override
    public Unit invoke(Boolean obj) {
        if (((Boolean) obj).booleanValue()) {
            this.host.onPathChosen.invoke(PreferenceStore.getOtgRealPath(this.host.activity));
            this.host.dialog.dismiss();
        } else {
            this.host.radioGroup.check(this.host.checkedId);
        }
        return Unit.INSTANCE;
    }
}
