package app.filepicker.list;

import app.data.model.FileItem;

public final class RecordSelectCallback extends p.l.c.i_2 implements p.l.b.l_2<Object, p.g>
{
    public final FilePickerDialog pickerDialog;
    
    public RecordSelectCallback(final FilePickerDialog pickerDialog) {
        super(1);
        this.pickerDialog = pickerDialog;
    }
    
    @Override
    public Object d(final Object o) {
        p.l.c.h.e(o, "it");
        final FileItem fileItem = (FileItem)o;
        // Directories are opened and the list reloaded. A file is picked only when canPickFile is
        // set; otherwise tapping it does nothing.
        if (fileItem.isDirectory) {
            this.pickerDialog.setCurrentPath(fileItem.filePath);
            this.pickerDialog.refreshItems();
        }
        else {
            final FilePickerDialog pickerDialog = this.pickerDialog;
            if (pickerDialog.canPickFile) {
                pickerDialog.setCurrentPath(fileItem.filePath);
                this.pickerDialog.confirmSelection();
            }
        }
        return p.g.a;
    }
}
