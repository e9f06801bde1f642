/*
 * Shows a guide dialog on granting storage write access, in one of two variants. The OTG variant
 * has one illustration; the regular one has a main and an SD-card illustration. Each is loaded
 * through Glide with a 300 ms cross-fade. OK dismisses the dialog and invokes the constructor's
 * callback. Cancelling goes to the shared WriteDialogCancelListener instead, which answers
 * PendingCallbackHolder's callback with false rather than this callback.
 */
package app.filepicker.list;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import app.files.ops.StorageUtilsKt;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.qualedex.game.recorder.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class WritePermissionDialog {
    public final boolean isOtg;
    /**
     * Assigned at the end of the constructor; the OK listener reads it only at click time.
     */
    public AlertDialog dialog;
    public final Function0<Unit> callback;

    public WritePermissionDialog(Activity activity, boolean isOtg, Function0<Unit> callback) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(callback, "callback");

        this.isOtg = isOtg;
        this.callback = callback;

        View view1 = activity.getLayoutInflater().inflate(isOtg ? R.layout.dialog_write_permission_otg : R.layout.dialog_write_permission, null);

        TransitionOptions drawableTransitionOptions = new DrawableTransitionOptions();
        // This 300 ms fade factory is the one passed to crossFade, so every illustration here uses
        // the same transition.
        DrawableCrossFadeFactory crossFade = new DrawableCrossFadeFactory.Builder(300).build();
        ((DrawableTransitionOptions) drawableTransitionOptions).crossFade(crossFade);

        RequestManager requestManager = Glide.with(activity);
        Intrinsics.checkNotNullExpressionValue(requestManager, "Glide.with(activity)");

        // The two layouts hold different ImageView ids, so each branch looks up only the ids of
        // the layout it inflated.
        if(isOtg){
            RequestBuilder<Drawable> requestBuilder = requestManager.load(R.drawable.img_allow_storage_otg);
            requestBuilder.transition(drawableTransitionOptions);
            Intrinsics.checkNotNullExpressionValue(view1, "view1");
            requestBuilder.into((ImageView) view1.findViewById(R.id.iv_write_permissions_dialog_otg));
        } else {
            RequestBuilder<Drawable> requestBuilder = requestManager.load(R.drawable.img_allow_storage);
            requestBuilder.transition(drawableTransitionOptions);
            Intrinsics.checkNotNullExpressionValue(view1, "view1");
            requestBuilder.into((ImageView) view1.findViewById(R.id.iv_write_permissions_dialog));

            RequestBuilder<Drawable> builder = requestManager.load(R.drawable.img_show_storage_sd);
            builder.transition(drawableTransitionOptions);
            builder.into((ImageView) view1.findViewById(R.id.iv_write_permissions_dialog_sd));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface param1DialogInterface, int param1Int) {
                // Dismisses before invoking, so the callback runs with the dialog already closed.
                WritePermissionDialog.this.dialog.dismiss();
                WritePermissionDialog.this.callback.invoke();
            }
        });
        // Cancelling by back press or outside touch skips the OK listener, so callback is not
        // invoked on that path.
        builder.setOnCancelListener(WriteDialogCancelListener.INSTANCE);

        AlertDialog alertDialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(alertDialog, "AlertDialog.Builder(acti\u2026  }\n            .create()");
        // The title is the choose_storage_access_title string, and no follow-up action is passed.
        StorageUtilsKt.setupDialog(activity, view1, alertDialog, R.string.choose_storage_access_title, "", null);
        this.dialog = alertDialog;

    }
}
