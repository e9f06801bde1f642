/*
 * Starts deleting the selected recordings through StorageUtilsKt.runInBackground. On the calling
 * thread it shows the preloaded interstitial ad when one is loaded and the user is not pro. The ad
 * does not wait for or depend on the deletion's result.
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

public final class ShowInterstitialAction extends Lambda<Unit> implements Function0<Unit> {
    public final RecordsAdapter fragment;

    public ShowInterstitialAction(RecordsAdapter fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Unit invoke() {
        // Deletion is only started here and may finish after invoke returns.
        StorageUtilsKt.runInBackground(new DeleteFilesAction(this));
        AppCompatActivity activity = this.fragment.activity;
        Intrinsics.checkNotNullParameter(activity, "$this$showInterstitial");
        InterstitialAd interstitialAd = AdManager.interstitialAd;
        if (interstitialAd != null && !PreferenceStore.isPro(activity) && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        return Unit.INSTANCE;
    }
}
