/*
 * Handles the confirming click of a cancel-recording dialog. It sends a cancel action to
 * GameService and resets the RecordFragment's recording and pause flags. It then returns the
 * buttons to their idle look, may show an interstitial ad and closes the dialog. The service is
 * only sent an intent, and its result is not awaited.
 */
package app.ui.records;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.qualedex.game.recorder.R;
import com.qualedex.game.recorder.service.GameService;
import com.qualedex.game.recorder.ui.fragment.RecordFragment;

import app.ads.AdManager;
import app.files.ops.PreferenceStore;
import app.files.ops.StorageUtilsKt;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

public final class RecordCancelClickListener implements DialogInterface.OnClickListener {
    public final AlertDialog dialog;
    public final RecordFragment recordFragment;

    public RecordCancelClickListener(AlertDialog dialog, RecordFragment recordFragment) {
        super();
        this.dialog = dialog;
        this.recordFragment = recordFragment;
    }

    @Override
    public final void onClick(DialogInterface d, int eventId) {
        RelativeLayout layout = this.recordFragment;
        int noFlag = RecordFragment.NO_FLAG;
        // An explicit intent to GameService carries the ACTION_CANCEL action string; startService
        // returns at once, so the flags below are reset without waiting for the service.
        Intent intent = new Intent(layout.getContext(), GameService.class);
        intent.setAction("com.qualedex.game.recorder.ACTION_CANCEL");
        layout.getContext().startService(intent);
        this.recordFragment.isRecording = false;
        this.recordFragment.isPaused = false;
        // The pause button gets its pause icon back and is hidden only when isNAbove() holds;
        // otherwise it is left as it was.
        if (StorageUtilsKt.isNAbove()) {
            ((FloatingActionButton) this.recordFragment.findCachedView(R.id.bt_pause_recording)).setImageDrawable(RecordFragment.pauseIconOf(this.recordFragment));

            FloatingActionButton bt_pause_recording = (FloatingActionButton) recordFragment.findCachedView(R.id.bt_pause_recording);
            Intrinsics.checkNotNullExpressionValue(bt_pause_recording, "bt_pause_recording");
            StorageUtilsKt.makeInvisible(bt_pause_recording);
        }

        ((FloatingActionButton) this.recordFragment.findCachedView(R.id.bt_recording)).setImageDrawable(RecordFragment.recordDrawableOf(this.recordFragment));

        // The cancel button is hidden in every case, after the record button gets its record icon
        // back.
        FloatingActionButton bt_cancel_recording = (FloatingActionButton) this.recordFragment.findCachedView(R.id.bt_cancel_recording);
        Intrinsics.checkNotNullExpressionValue(bt_cancel_recording, "bt_cancel_recording");
        StorageUtilsKt.makeInvisible(bt_cancel_recording);

        Context context = dialog.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        // Show the loaded interstitial ad unless the user is pro
        InterstitialAd interstitialAd = AdManager.interstitialAd;
        // The null check comes first, so isPro and isLoaded run only when an ad exists; an ad that
        // is still loading is skipped, not awaited.
        if (interstitialAd != null && !PreferenceStore.isPro(context) && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

        // Dismissed last, after the service call, the UI reset and any ad.
        this.dialog.dismiss();
    }
}
