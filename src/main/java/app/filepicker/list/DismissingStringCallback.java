/*
 * Passes a chosen path string to the file picker's callback and then closes the picker dialog.
 */
package app.filepicker.list;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

import androidx.appcompat.app.AlertDialog;

public final class DismissingStringCallback extends Lambda<Unit> implements Function1<String, Unit>
{
    public final FilePickerDialog pickerDialog;
    
    public DismissingStringCallback(final FilePickerDialog pickerDialog) {
        super(1);
        this.pickerDialog = pickerDialog;
    }
    
    @Override
    public Unit invoke(final String o) {
        final String s = (String)o;
        Intrinsics.checkNotNullParameter(s, "it");
        this.pickerDialog.callback.invoke(s);
        final AlertDialog alertDialog = this.pickerDialog.alertDialog;
        // If the picker's alertDialog was never set, this throws, after the callback has already
        // run.
        if (alertDialog == null) {
            Intrinsics.throwUninitializedPropertyAccessException("alertDialog");
            throw null;
        }
        alertDialog.dismiss();
        return Unit.INSTANCE;
    }
}
