/*
 * Posted to the UI thread by FileRenameTask once the rename work is done. It runs the rename
 * dialog's callback, then dismisses that dialog.
 */
package app.filepicker.list;

public final class RenameDismissRunnable implements Runnable
{
    public final RenameFileClickListener.FileRenameTask task;
    
    public RenameDismissRunnable(final RenameFileClickListener.FileRenameTask task) {
        this.task = task;
    }
    
    @Override
    public final void run() {
        this.task.outer.init.renameDialog.callback.invoke();
        this.task.outer.init.dialog.dismiss();
    }
}
