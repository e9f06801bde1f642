/*
 * Timer task that counts recording seconds on the GameService. On each run while not paused, it
 * increments elapsedSeconds, posts a duration-label update and then calls postTimeEvent.
 */
package app.recorder;

import android.os.Handler;

import com.qualedex.game.recorder.service.GameService;

import java.util.TimerTask;

public final class RecordingTimerTask extends TimerTask {
    public final GameService service;

    public RecordingTimerTask(GameService service) {
        super();
        this.service = service;
    }

    public void run() {
        GameService gameService = this.service;
        if (!gameService.isPaused) {
            gameService.elapsedSeconds++;
            Handler handler = gameService.mainHandler;
            if (handler != null) {
                // run executes on the Timer's thread, so the label update goes through mainHandler
                // and reads elapsedSeconds only when it runs. Without a handler the count still
                // advances.
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        GameService gameService = RecordingTimerTask.this.service;
                        gameService.setDurationText(gameService.elapsedSeconds);
                    }
                });
            }
            this.service.postTimeEvent();
        }
    }
}
