/*
 * One click listener serves three buttons of a RecordFragment, chosen by mode: 0 toggles
 * recording, 1 asks the user to confirm cancelling an active recording, and 2 sends a pause action
 * to GameService. Every mode reads or writes fields of the fragment passed as target, so target
 * must be a RecordFragment.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.qualedex.game.recorder.R;
import com.qualedex.game.recorder.service.GameService;
import com.qualedex.game.recorder.ui.fragment.RecordFragment;

import app.ui.records.DismissClickListener;
import app.ui.records.RecordCancelClickListener;


public final class ClickHandler implements View.OnClickListener {

    public final int mode;
    public final Object target;

    public ClickHandler(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                RecordFragment fragment = (RecordFragment) target;
                long currentRealtime = SystemClock.elapsedRealtime();
                // Ignore clicks that follow the previous one too quickly
                if (currentRealtime - fragment.lastEventTime > 299) {
                    RecordFragment.toggleRecording(fragment);
                }
                ((RecordFragment) this.target).lastEventTime = SystemClock.elapsedRealtime();
                return;
            }
            case 1: {
                RecordFragment fragment = (RecordFragment) target;
                // When no recording is running, the click does nothing.
                if (fragment.isRecording) {
                    AlertDialog dialog = new AlertDialog.Builder(fragment.getContext()).create();
                    dialog.setTitle(fragment.getResources().getString(R.string.cancel_the_recording));
                    String description = fragment.getResources().getString(R.string.cancel_recording_description);
                    dialog.setMessage(description);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, fragment.getResources().getString(R.string.yes), new RecordCancelClickListener(dialog, fragment));
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, fragment.getResources().getString(R.string.no), new DismissClickListener(dialog));
                    dialog.show();
                }
                return;
            }
            case 2: {
                RecordFragment fragment = (RecordFragment) target;
                Intent startIntent = new Intent(fragment.getContext(), GameService.class);
                startIntent.setAction("com.qualedex.game.recorder.ACTION_PAUSE");
                // Ask the service to pause or resume the recording
                fragment.getContext().startService(startIntent);
                // The flag is flipped right after the intent is sent, without waiting for any
                // reply from the service.
                fragment.isPaused = !fragment.isPaused;
                return;
            }
        }

        // Modes other than 0 to 2 throw NullPointerException.
        throw null;
    }
}
