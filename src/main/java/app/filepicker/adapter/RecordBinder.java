/*
 * Callback that fills one recording row each time the row is bound. It sets the selected state
 * from the adapter's selected ids and resets the text colors. It then loads the thumbnail with
 * Glide and writes the human-readable size, the title without its extension and the formatted
 * duration. The list position argument is read but not used.
 */
package app.filepicker.adapter;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.qualedex.game.recorder.R;
import com.qualedex.game.recorder.ui.view.CustomImageView;

import app.data.model.Record;
import app.files.ops.StorageUtilsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Objects;

/**
 * Binds a record to its list item view.
 */
public final class RecordBinder extends Lambda<Unit> implements Function2<View, Integer, Unit> {
    /**
     * The record shown in this row, fixed when the binder is created in onBindViewHolder.
     */
    public final Record record;
    public final RecordsAdapter adapter;

    public RecordBinder(RecordsAdapter adapter, Record record) {
        super(2);
        this.adapter = adapter;
        this.record = record;
    }

    @Override
    public Unit invoke(View p1, Integer p2) {
        View itemView = (View) p1;
        ((Number) p2).intValue();
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        SelectableAdapter recordsAdapter = this.adapter;
        Record recording = this.record;

        Objects.requireNonNull(recordsAdapter);
        CardView cv_screenshot_frame = itemView.findViewById(R.id.recording_frame);
        if (cv_screenshot_frame != null) {
            // A row counts as selected when its recordId is in the adapter's selected ids, so the
            // selection follows the id, not the position.
            cv_screenshot_frame.setSelected(recordsAdapter.selectedItemIds.contains(recording.recordId));
        }

        List list = CollectionsKt.arrayListOf(new TextView[]{itemView.findViewById(R.id.tv_title_record), itemView.findViewById(R.id.tv_duration_record),
                itemView.findViewById(R.id.tv_size_of_recording)});

        for (TextView textView : (List<? extends TextView>) list) {
            // All three texts are reset to the adapter's color on every bind. A recycled view
            // therefore loses the primary color that an id-0 row gave it before.
            textView.setTextColor(recordsAdapter.columns);
        }

        // Only the record with id 0 gets the title in the adjusted primary color; this is applied
        // after the reset above.
        if (recording.recordId == 0) {
            TextView titleTextView = itemView.findViewById(R.id.tv_title_record);

            Context context = itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");

            titleTextView.setTextColor(StorageUtilsKt.getAdjustedPrimaryColor(context));
        }

        Glide.with(itemView.getContext()).load(recording.path)
                .into((CustomImageView) itemView.findViewById(R.id.iv_thumbnail));

        TextView tv_size_of_recording = itemView.findViewById(R.id.tv_size_of_recording);
        Intrinsics.checkNotNullExpressionValue(tv_size_of_recording, "tv_size_of_recording");
        int size = recording.size;

        String size_of_rec;

        // Zero or negative sizes skip the logarithm, because log10 of 0 is negative infinity.
        if (size <= 0) {
            size_of_rec = "0 B";
        } else {
            // human readable size with 1024-based units
            String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
            // Worked example: 1,536,000 bytes gives log10 6.186 divided by 3.010, which is 2.05
            // and truncates to 2. That gives 1536000 / 1048576 = 1.46, formatted as "1.5 MB". The
            // size is an int, so the group never passes 3 ("GB").
            int digitGroups = (int) (Math.log10((double) size) / Math.log10((double) 1024));
            size_of_rec = new DecimalFormat("#,##0.#").format(
                    (double) size / Math.pow((double) 1024, (double) digitGroups)) + " " + units[digitGroups];
        }

        tv_size_of_recording.setText(size_of_rec);

        TextView textView = itemView.findViewById(R.id.tv_title_record);
        Intrinsics.checkNotNullExpressionValue(textView, "tv_title_record");
        // The title is shown without its file extension.
        textView.setText(StorageUtilsKt.removeExtensions(recording.title));

        TextView textView2 = itemView.findViewById(R.id.tv_duration_record);
        Intrinsics.checkNotNullExpressionValue(textView2, "tv_duration_record");
        textView2.setText(StorageUtilsKt.getFormattedDuration(recording.duration));

        return Unit.INSTANCE;
    }
}
