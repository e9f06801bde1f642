/*
 * Runs when a screenshot delete is confirmed. It first hands the deletion to a background task,
 * then may show the shared interstitial ad on the calling thread. The ad step does not wait for
 * the deletion to finish.
 */
package app.filepicker.adapter;

import com.google.android.gms.ads.InterstitialAd;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdManager;
import app.files.ops.PreferenceStore;
import app.files.ops.StorageUtilsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Starts deleting the selected screenshots and shows an interstitial ad to non-pro users.
 */
public final class InterstitialAction extends Lambda<Unit> implements Function0<Unit> {
    public final ScreenshotAdapter owner;

    public InterstitialAction(ScreenshotAdapter owner) {
        super(0);
        this.owner = owner;
    }

    @Override
    public Unit invoke() {
        // ScreenshotDeleteAction reaches the adapter through this object's owner field, so it is
        // given this object rather than the adapter.
        ScreenshotDeleteAction deleteAction = new ScreenshotDeleteAction(this);
        StorageUtilsKt.runInBackground(deleteAction); // delete the files in the background
        final AppCompatActivity activity = this.owner.activity;
        Intrinsics.checkNotNullParameter(activity, "$this$showInterstitial");
        InterstitialAd interstitialAd = AdManager.interstitialAd;
        // The ad shows only when an ad object exists, the user is not pro and the ad has finished
        // loading. In any other case nothing is shown, and the deletion runs either way.
        if (interstitialAd != null) {
            if (!PreferenceStore.isPro(activity) && interstitialAd.isLoaded()) {

                interstitialAd.show();

            }
        }
        return Unit.INSTANCE;
    }
}
