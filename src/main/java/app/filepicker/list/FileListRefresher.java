/*
 * When run, carries one folder listing to FilePickerDialog.updateItems, reaching the dialog
 * through the callback's task and that task's outer picker.
 */
package app.filepicker.list;

import app.data.model.FileItem;

import java.util.List;

/**
 * Hands the listed items to the picker on the UI thread.
 */
public final class FileListRefresher implements Runnable {
    public final RecordListCallback callback;
    public final List<? extends FileItem> items;

    public FileListRefresher(RecordListCallback callback, List<? extends FileItem> items) {
        this.callback = callback;
        this.items = items;
    }

    @Override
    public final void run() {
        this.callback.task.outer.updateItems(items);
    }
}
