package app.filepicker.list;

import k.b.c.r_2;

/**
 * Passes the chosen string to the picker's callback before dismissing, so a null alertDialog
 * throws only after the callback has run.
 */
public final class DismissingStringCallback extends p.l.c.i_2 implements p.l.b.l_2<String, p.g>
{
    public final FilePickerDialog pickerDialog;
    
    public DismissingStringCallback(final FilePickerDialog pickerDialog) {
        super(1);
        this.pickerDialog = pickerDialog;
    }
    
    @Override
    public Object d(final Object o) {
        final String s = (String)o;
        p.l.c.h.e(s, "it");
        this.pickerDialog.callback.d(s);
        final r_2 alertDialog = this.pickerDialog.alertDialog;
        if (alertDialog == null) {
            p.l.c.h.j("alertDialog");
            throw null;
        }
        alertDialog.dismiss();
        return p.g.a;
    }
}
