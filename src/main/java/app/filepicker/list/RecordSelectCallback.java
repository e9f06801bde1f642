/*
 * Handles a tap on a picker entry. A directory becomes the current path and the list is reloaded.
 * A file becomes the current path and is confirmed as the answer, but only when the picker allows
 * picking files.
 */
package app.filepicker.list;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

import app.data.model.FileItem;

public final class RecordSelectCallback extends Lambda<Unit> implements Function1<Object, Unit>
{
    public final FilePickerDialog pickerDialog;
    
    public RecordSelectCallback(final FilePickerDialog pickerDialog) {
        super(1);
        this.pickerDialog = pickerDialog;
    }
    
    @Override
    public Unit invoke(final Object o) {
        Intrinsics.checkNotNullParameter(o, "it");
        // The argument is cast without a check, so anything other than a FileItem throws
        // ClassCastException.
        final FileItem fileItem = (FileItem)o;
        if (fileItem.isDirectory) {
            this.pickerDialog.setCurrentPath(fileItem.filePath);
            this.pickerDialog.refreshItems();
        }
        else {
            final FilePickerDialog pickerDialog = this.pickerDialog;
            // With canPickFile false, tapping a file changes nothing.
            if (pickerDialog.canPickFile) {
                pickerDialog.setCurrentPath(fileItem.filePath);
                this.pickerDialog.confirmSelection();
            }
        }
        return Unit.INSTANCE;
    }
}
