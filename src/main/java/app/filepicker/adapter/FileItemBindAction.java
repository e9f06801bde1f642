/*
 * Binds one FileItem into a file-picker row. The name and detail text are styled from the
 * FileListAdapter. A folder gets a folder icon and a child count; a file gets its size and a
 * thumbnail loaded with Glide. The thumbnail model starts as the file path and may first be
 * replaced by an APK's app icon or by an OTG document URI string. FileListAdapter creates one
 * instance per bind and passes it to the view holder.
 */
package app.filepicker.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.data.model.FileItem;
import app.files.ops.PreferenceStore;
import app.files.ops.StorageUtilsKt;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.qualedex.game.recorder.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class FileItemBindAction extends Lambda<Unit> implements Function2<View, Integer, Unit> {
    public final FileListAdapter adapter;
    public final FileItem item;

    public FileItemBindAction(FileListAdapter adapter, FileItem item) {
        super(2);
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public Unit invoke(View itemView, Integer holder) {
        View itemView1 = (View) itemView;
        ((Number)holder).intValue();
        Intrinsics.checkNotNullParameter(itemView1, "itemView");
        FileListAdapter adapter = this.adapter;
        FileItem item = this.item;
        adapter.getClass();
        TextView view = (TextView) itemView1.findViewById(R.id.tv_list_item_name);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches the pixel value FileListAdapter
        // reads with getDimension.
        view.setTextSize(0, adapter.textSize);
        int isSelectable = adapter.columns;
        // adapter.columns is applied as the text color of both lines; FileListAdapter also tints
        // the icons with it.
        view.setTextColor(isSelectable);
        TextView view1 = (TextView) itemView1.findViewById(R.id.tv_list_item_name);
        Intrinsics.checkNotNullExpressionValue(view1, "tv_list_item_name");
        view1.setText(item.name);
        TextView view2 = (TextView) itemView1.findViewById(R.id.tv_listitem_detail);
        view2.setTextSize(0, adapter.textSize);
        view2.setTextColor(isSelectable);
        boolean isDirectory = item.isDirectory;
        if (isDirectory) {
            TextView view3 = (TextView) itemView1.findViewById(R.id.tv_listitem_detail);
            Intrinsics.checkNotNullExpressionValue(view3, "tv_listitem_detail");
            int i = item.childCount;
            // The plural resource picks its wording from the count, for example 1 versus 3
            // children, and formats the count into it.
            String quantityString = adapter.activity.getResources().getQuantityString(R.plurals.items, i, Integer.valueOf(i));
            Intrinsics.checkNotNullExpressionValue(quantityString, "appCompatActivity.resour\u2026tems, children, children)");
            view3.setText(quantityString);
            ((ImageView) itemView1.findViewById(R.id.iv_list_of_item)).setImageDrawable(adapter.folderIcon);
        } else {
            TextView view4 = (TextView) itemView1.findViewById(R.id.tv_listitem_detail);
            Intrinsics.checkNotNullExpressionValue(view4, "tv_listitem_detail");
            view4.setText(StorageUtilsKt.formatFileSize(item.size));
            String filePath = item.filePath;
            // object is the Glide model: a path String by default, a Drawable for a readable APK,
            // or a rewritten OTG URI string.
            Object object = filePath;
            // centerCrop fills the image view, and error shows the tinted file icon when loading
            // fails.
            RequestOptions requestOptions = (RequestOptions) ((RequestOptions) new RequestOptions()
                    .centerCrop()).error(adapter.fileIcon);

            // for APK files the icon of the package is shown
            if (StringsKt.endsWith(item.name, ".apk", true)) {
                Context context = itemView1.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "context");
                // getPackageArchiveInfo returns null for an archive it cannot parse; the path then
                // stays the model.
                PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    // Pointing both source dirs at the archive path lets loadIcon read resources
                    // from the uninstalled APK file.
                    applicationInfo.sourceDir = filePath;
                    applicationInfo.publicSourceDir = filePath;
                    Context context1 = itemView1.getContext();
                    Intrinsics.checkNotNullExpressionValue(context1, "context");
                    object = applicationInfo.loadIcon(context1.getPackageManager());
                }
            }

            // Glide.with cannot be used with a destroyed activity, so loading is skipped once the
            // activity is destroyed or finishing.
            if ((!adapter.activity.isDestroyed()) && !(adapter.activity.isFinishing())) {
                // A Drawable model's toString is not a path, so the .gif test only matches while
                // the model is still a path.
                String filePathString = object.toString();
                if (StringsKt.endsWith(filePathString, ".gif", true)) {
                    RequestManager requestManager = Glide.with(adapter.activity);
                    // GIFs are requested as a Bitmap, so a still frame is shown instead of an
                    // animation.
                    RequestBuilder requestBuilder = requestManager.asBitmap()
                            .load(object);
                    requestBuilder.apply(requestOptions).into((ImageView) itemView1.findViewById(R.id.iv_list_of_item));
                } else {
                    boolean isOtg = adapter.otgMode;
                    // Only String models are rewritten; an APK icon Drawable is loaded as it is.
                    if (isOtg && object instanceof String) {
                        AppCompatActivity activity = adapter.activity;
                        String path = (String) object;
                        if (StorageUtilsKt.isPathOnOTG(activity, path)) {
                            AppCompatActivity appCompatActivity = adapter.activity;
                            // build the public document URI of the file on the OTG device
                            String treeUri = PreferenceStore.getOtgTreeUri(appCompatActivity);
                            String partition = PreferenceStore.getOtgPartition(appCompatActivity);
                            String relativePath = path.substring(PreferenceStore.getOtgRealPath(appCompatActivity).length());
                            // For example, real path /storage/otg and file /storage/otg/DCIM/a.mp4
                            // give the relative path /DCIM/a.mp4. The model then becomes
                            // treeUri/document/<partition>%3A%2FDCIM%2Fa.mp4, with : and /
                            // percent-encoded.
                            object = treeUri + "/document/" + partition + "%3A" + StringsKt.replace(relativePath, "/", "%2F", false);
                        }
                    }

                    RequestBuilder requestBuilder = Glide.with(adapter.activity).asDrawable();
                    requestBuilder.load(object);
                    TransitionOptions crossFade = new DrawableTransitionOptions();
                    ((DrawableTransitionOptions) crossFade).crossFade(300);
                    requestBuilder.transition(crossFade);
                    requestBuilder.apply(requestOptions).into((ImageView) itemView1.findViewById(R.id.iv_list_of_item));
                }
            }
        }
        return Unit.INSTANCE;
    }
}
