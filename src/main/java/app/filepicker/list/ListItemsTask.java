/*
 * Builds one folder listing as a Function0 for runInBackground. It reads the picker's currentPath
 * once and lists it, through DocumentFile when the path is on USB and through File otherwise.
 * Names starting with a dot are skipped, and the list is sorted by FileItem's own order. The
 * result goes to a RecordListCallback that wraps this task.
 */
package app.filepicker.list;

import androidx.documentfile.provider.DocumentFile;

import app.data.model.FileItem;
import app.files.ops.StorageUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the picker's current folder off the UI thread, hidden entries left out, sorted, and hands
 * the list to RecordListCallback. A USB folder is listed through its document tree.
 */
public final class ListItemsTask extends Lambda<Unit> implements Function0<Unit> {
    public final FilePickerDialog outer;

    public ListItemsTask(FilePickerDialog outer) {
        super(0);
        this.outer = outer;
    }

    @Override
    public Unit invoke() {
        // The path is read once, so a path change during the listing doesn't mix two folders.
        String path = outer.currentPath;
        ArrayList<FileItem> items = new ArrayList<>();
        if (StorageUtilsKt.isPathOnOTG(outer.activity, path)) {
            DocumentFile folder = StorageUtilsKt.getDocFile(outer.activity, path);
            // A folder that can't be resolved lists as empty.
            for (DocumentFile file : folder != null ? folder.listFiles() : new DocumentFile[0]) {
                String name = file.getName();
                if (name != null && !name.startsWith(".")) {
                    // Each folder is listed a second time to count its entries.
                    int children = file.isDirectory() ? file.listFiles().length : 0;
                    // For example, the path /mnt/usb/ and the name clip.mp4 give
                    // /mnt/usb/clip.mp4.
                    items.add(new FileItem(StringsKt.trimEnd(path, '/') + "/" + name, name, file.isDirectory(), children, file.length(), file.lastModified()));
                }
            }
        } else {
            // listFiles returns null when the folder can't be read, which gives an empty list
            // here.
            File[] files = new File(path).listFiles();
            for (File file : files != null ? files : new File[0]) {
                if (!file.getName().startsWith(".")) {
                    // list() is null for plain files, which gives 0 children.
                    String[] children = file.list();
                    items.add(new FileItem(file.getAbsolutePath(), file.getName(), file.isDirectory(), children != null ? children.length : 0, file.length(), file.lastModified()));
                }
            }
        }
        Collections.sort(items);
        new RecordListCallback(this).invoke(items);
        return Unit.INSTANCE;
    }
}
