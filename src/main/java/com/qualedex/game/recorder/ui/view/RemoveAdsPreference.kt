/*
 * Renders a preference row with a bold green title, a ripple on the whole row and the summary in
 * the secondary text color, all applied each time the row is bound.
 */
package com.qualedex.game.recorder.ui.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.qualedex.game.recorder.R
import app.files.ops.addRippleEffect
import app.files.ops.getSecondaryTextColor

class RemoveAdsPreference : Preference {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        // Runs first so the styling below is applied after the default binding.
        super.onBindViewHolder(holder)


        // The cast throws if the row has no TextView with this id.
        val title = holder.findViewById(android.R.id.title) as TextView

        title.setTextColor(context.resources.getColor(R.color.green))
         title.setTypeface(Typeface.DEFAULT_BOLD)

        val summary = holder.findViewById(android.R.id.summary) as TextView
      addRippleEffect(holder.itemView)
        summary.setTextColor( getSecondaryTextColor(context) )
    }
}
