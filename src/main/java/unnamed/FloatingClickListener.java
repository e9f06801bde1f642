package unnamed;

import android.content.Intent;
import android.view.View;

import com.qualedex.game.recorder.MainActivity;
import com.qualedex.game.recorder.service.GameService;

import app.recorder.RecordingStarter;

public final class FloatingClickListener implements View.OnClickListener {

    public final int mode;
    public final Object target;

    public FloatingClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        GameService service = (GameService) target;
        switch (this.mode) {
            case 0: {
                // The bubble: a tap, not the end of a drag, opens or closes the child menu
                if (service.isClick) {
                    service.toggleMenu();
                }
                return;
            }
            case 1: {
                // Screenshot
                service.closeMenu();
                service.updateFloatingPosition();
                service.startScreenshot();
                return;
            }
            case 2: {
                // Pause or resume while recording, otherwise open the app
                service.closeMenu();
                service.updateFloatingPosition();
                if (service.isRecording) {
                    service.toggleRecordingPause();
                } else {
                    service.startActivity(new Intent(service, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return;
            }
            case 3: {
                // Stop while recording, otherwise start a recording
                service.closeMenu();
                service.updateFloatingPosition();
                if (service.isRecording) {
                    service.stopRecording();
                } else {
                    service.isRecording = true;
                    service.requestPermission(0, new RecordingStarter(service));
                }
                return;
            }
        }

        throw null;
    }
}
