package com.qualedex.game.recorder.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreferenceCompat
import app.files.ops.addRippleEffect
import app.files.ops.getSecondaryTextColor
import app.files.ops.getTextColor

class MySwitchPreferenceCompat :
    SwitchPreferenceCompat {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context?, attributeSet: AttributeSet?, defStyleAttr: Int): super(context, attributeSet, defStyleAttr)

    /**
     * Each bind re-applies the theme's text colors and the ripple, because recycled item views may
     * carry another row's styling. The casts fail if the switch layout lacks title or summary
     * TextViews.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val title = holder.findViewById(android.R.id.title) as TextView
        val textColor = getTextColor(context)
        title.setTextColor(textColor)
        val summary = holder.findViewById(android.R.id.summary) as TextView
        val secondaryTextColor = getSecondaryTextColor(context)
        summary.setTextColor(secondaryTextColor)
        val view = holder.itemView
        addRippleEffect(view)
    }
    
}
