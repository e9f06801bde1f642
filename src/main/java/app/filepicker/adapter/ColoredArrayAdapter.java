/*
 * An ArrayAdapter whose dropdown rows are built from the normal item view, then restyled with a
 * text color, a background color and padding. All three are fixed at construction.
 */
package app.filepicker.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class ColoredArrayAdapter<T> extends ArrayAdapter<T> {
    public final int backgroundColor;
    public final int padding;
    public final int textColor;

    public ColoredArrayAdapter(Context context, int resource, T[] items, int textColor, int backgroundColor, int padding) {
        super(context, resource, items);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(items, "items");

        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.padding = padding;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Uses getView rather than a dropdown resource, so dropdown rows share the item layout.
        // That layout must contain a TextView with id android.R.id.text1, or the cast and the
        // calls below fail.
        View view = super.getView(position, convertView, parent);
        Intrinsics.checkNotNullExpressionValue(view, "super.getView(position, convertView, parent)");
        TextView view1 = (TextView) view.findViewById(android.R.id.text1);
        view1.setTextColor(this.textColor);
        view1.setBackground(new ColorDrawable(this.backgroundColor));
        int padding = this.padding;
        // The same padding in pixels goes on all four sides: 16 gives 16 left, top, right and
        // bottom.
        view1.setPadding(padding, padding, padding, padding);
        return view;
    }
}
