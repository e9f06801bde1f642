/*
 * Posted to the UI thread by RecordingRenameTask once the rename work is done. It runs the rename
 * dialog's callback, then dismisses that dialog.
 */
package app.filepicker.list;

public final class FolderDismissRunnable implements Runnable
{
    public final RenameRecordingClickListener.RecordingRenameTask task;
    
    public FolderDismissRunnable(final RenameRecordingClickListener.RecordingRenameTask task) {
        this.task = task;
    }
    
    @Override
    public final void run() {
        this.task.outer.init.renameDialog.callback.invoke();
        this.task.outer.init.dialog.dismiss();
    }
}
