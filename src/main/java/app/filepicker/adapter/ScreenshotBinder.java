/*
 * Callback that fills one screenshot row each time the row is bound. It marks the frame as
 * selected by id and resets both text colors. It then highlights the id-0 title, loads the
 * thumbnail with Glide, formats the capture time from the user's date and time patterns, and shows
 * the title without its extension. The position argument is read but not used.
 */
package app.filepicker.adapter;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.qualedex.game.recorder.R;
import com.qualedex.game.recorder.ui.view.CustomImageView;

import app.data.model.Screenshot;
import app.files.ops.PreferenceStore;
import app.files.ops.StorageUtilsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Binds a screenshot to its list item view.
 */
public final class ScreenshotBinder extends Lambda<Unit> implements Function2<View, Integer, Unit> {
    /**
     * The screenshot shown in this row, fixed when the binder is created.
     */
    public final Screenshot screenshot;
    public final ScreenshotAdapter adapter;

    public ScreenshotBinder(ScreenshotAdapter adapter, Screenshot screenshot) {
        super(2);
        this.adapter = adapter;
        this.screenshot = screenshot;
    }

    @Override
    public Unit invoke(View p1, Integer p2) {
        View itemView = (View) p1;
        ((Number) p2).intValue();
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        SelectableAdapter screenshotAdapter = this.adapter;
        Screenshot screenshot = this.screenshot;
        Objects.requireNonNull(screenshotAdapter);

        CardView cv_screenshot_frame = itemView.findViewById(R.id.cv_screenshot_frame);
        if (cv_screenshot_frame != null) { // mark the frame of selected items
            boolean via = screenshotAdapter.selectedItemIds.contains(screenshot.recordId);
            cv_screenshot_frame.setSelected(via);
        }

        List list = CollectionsKt.arrayListOf(new TextView[]{itemView.findViewById(R.id.tv_title_screenshot), itemView.findViewById(R.id.tv_date_screenshot)});

        for (TextView textView : (List<? extends TextView>) list) {
            // The colors are reset on every bind, so a recycled view does not keep an earlier id-0
            // highlight.
            textView.setTextColor(screenshotAdapter.columns);
        }

        if (screenshot.recordId == 0) { // the screenshot with id 0 gets the primary color
            TextView tv_title_screenshot = itemView.findViewById(R.id.tv_title_screenshot);

            Context context = itemView.getContext();

            Intrinsics.checkNotNullExpressionValue(context, "context");
            tv_title_screenshot.setTextColor(StorageUtilsKt.getAdjustedPrimaryColor(context));
        }

        Glide.with(itemView.getContext()).load(screenshot.path)
                .into((CustomImageView) itemView.findViewById(R.id.iv_thumbnail));

        TextView tv_date_screenshot = itemView.findViewById(R.id.tv_date_screenshot);
        Intrinsics.checkNotNullExpressionValue(tv_date_screenshot, "tv_date_screenshot");
        int timeSeconds = screenshot.time;

        Context context3 = itemView.getContext();
        Intrinsics.checkNotNullExpressionValue(context3, "context");

        Intrinsics.checkNotNullParameter(context3, "context");
        // The calendar uses an English locale, and it is only used to carry the instant to
        // DateFormat.
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        Intrinsics.checkNotNullExpressionValue(calendar, "calendar");
        // the time is stored in seconds
        calendar.setTimeInMillis(((long) timeSeconds * 1000L));

        String datePattern = PreferenceStore.getDateFormat(context3);
        String timeFormatPattern = StorageUtilsKt.getTimeFormat(context3);
        // The date pattern and the time pattern are joined with a comma and a space. Date pattern
        // P and time pattern T become "P, T".
        String dateTimePattern = datePattern + ", " + timeFormatPattern;
        // android.text.format.DateFormat.format returns a CharSequence, so it is turned into a
        // String before setting the text.
        Object formattedDate = DateFormat.format(dateTimePattern, calendar);
        String dateText = formattedDate.toString();
        tv_date_screenshot.setText(dateText);

        // title without the file extension
        TextView titleView = itemView.findViewById(R.id.tv_title_screenshot);
        Intrinsics.checkNotNullExpressionValue(titleView, "tv_title_screenshot");
        String titleRemoveExt = StorageUtilsKt.removeExtensions(screenshot.title);
        titleView.setText(titleRemoveExt);

        return Unit.INSTANCE;
    }
}
