/*
 * Countdown that shows the remaining seconds on the service's countdown view and then starts
 * recording. onFinish hides the countdown and toggles the menu. It sets the recording state,
 * starts the MediaRecorder, posts events and schedules a RecordingTimerTask every second. It then
 * switches the floating controls to stop and pause icons, shows the floating layout unless the
 * preference hides it, and rebuilds the notification. An ErrnoException or IllegalStateException
 * during these steps resets the recording and shows a toast.
 */
package app.recorder;

import android.app.NotificationManager;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.system.ErrnoException;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.qualedex.game.recorder.R;
import com.qualedex.game.recorder.service.GameService;

import app.ads.AdsKt;
import app.files.ops.PreferenceStore;
import app.files.ops.StorageUtilsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.Timer;

public final class StartCountdown extends CountDownTimer {
    public final GameService service;

    /**
     * Both timings go straight to CountDownTimer, which then drives onTick and onFinish.
     */
    public StartCountdown(GameService service, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.service = service;
    }

    // Starts the recording and switches the floating controls once the countdown ends.
    public void onFinish() {
        try {
            // The called code may throw ErrnoException without declaring it.
            if (false) {
                throw (ErrnoException) null;
            }
            TextView tvCountdown = this.service.countdownView;
            if (tvCountdown != null) {
                StorageUtilsKt.hideView(tvCountdown);
            }
            this.service.toggleMenu();

            GameService gameService = this.service;
            // State is set before the recorder starts, so the timer task counts from zero and
            // counts only while isPaused stays false.
            gameService.isRecording = true;
            gameService.isPaused = false;
            gameService.elapsedSeconds = 0;
            MediaRecorder media = gameService.mediaRecorder;
            if (media != null) {
                // MediaRecorder.start throws IllegalStateException when the recorder isn't
                // prepared; the catch below then resets the recording.
                media.start();
            }

            GameService gameService2 = this.service;
            // Called once here, before any timer exists; after this, RecordingTimerTask calls
            // postTimeEvent on each unpaused tick.
            gameService2.postTimeEvent();
            gameService2.postEvents();

            // A new Timer replaces the field on each start. Its task first runs after 1000 ms and
            // then every 1000 ms at fixed rate, so the first counted second lands one second after
            // recording begins.
            gameService2.timer = new Timer();
            Timer timer = this.service.timer;
            if (timer != null) {
                timer.scheduleAtFixedRate(new RecordingTimerTask(this.service), 1000, 1000);
            }
            GameService gameService3 = this.service;
            // The controls switch only when floatingDuration exists; after that each remaining view must
            // be present, otherwise Intrinsics.throwUninitializedPropertyAccessException is called.
            if (gameService3.floatingDuration != null) {
                ImageView imageView = gameService3.floatingIcon;
                if (imageView != null) {
                    StorageUtilsKt.hideView(imageView);
                    TextView textView = gameService3.floatingDuration;
                    if (textView != null) {
                        StorageUtilsKt.makeVisible(textView);
                        ImageView imageView2 = gameService3.childIcon1;
                        if (imageView2 != null) {
                            imageView2.setImageResource(R.drawable.ic_stop_white);
                            ImageView imageView3 = gameService3.childIcon2;
                            if (imageView3 != null) {
                                imageView3.setImageResource(R.drawable.ic_pause_white);
                                // When isNAbove returns false, childIcon2 is hidden right after it
                                // gets the pause icon, leaving only the stop control.
                                if (!StorageUtilsKt.isNAbove()) {
                                    ImageView imageView4 = gameService3.childIcon2;
                                    if (imageView4 != null) {
                                        StorageUtilsKt.hideView(imageView4);
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("childIcon2");
                                        throw null;
                                    }
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("childIcon2");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("childIcon1");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("floatingDuration");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("floatingIcon");
                    throw null;
                }
            }
            // The floating layout is shown only when floatingView exists and
            // PreferenceStore.isHideFloatRecording returns false.
            boolean isHidden = PreferenceStore.isHideFloatRecording(this.service);
            View floatingLayout = this.service.floatingView;
            if (floatingLayout != null && !isHidden) {
                StorageUtilsKt.makeVisible(floatingLayout);
            }
            GameService gameService4 = this.service;
            NotificationManager notificationManager = gameService4.notificationManager;
            if (notificationManager != null) {
                RemoteViews remoteViews = gameService4.recordingRemoteViews;
                // The notification is rebuilt for the recording state; a null notificationManager throws.
                gameService4.notificationBuilder = AdsKt.buildRecordingNotification(gameService4, notificationManager, remoteViews);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("notificationManager");
                throw null;
            }
        } catch (ErrnoException e) {
            this.service.resetRecording();
            GameService gameService5 = this.service;
            StorageUtilsKt.showToast(gameService5, gameService5.getString(R.string.not_enough_storage), Toast.LENGTH_SHORT);
        } catch (IllegalStateException e) {
            this.service.resetRecording();
            StorageUtilsKt.showErrorToast(this.service, e.toString(), Toast.LENGTH_LONG);
        }
    }

    /**
     * Shows the whole seconds plus one: 2400 ms gives 2400/1000 + 1 = 3, 999 ms gives 1, and
     * exactly 2000 ms also gives 3.
     */
    public void onTick(long millisUntilFinished) {
        TextView textView = this.service.countdownView;
        if (textView != null) {
            textView.setText(String.valueOf((millisUntilFinished / 1000) + 1));
        }
    }
}
