/*
 * Shows a path as tappable segment views that wrap onto extra rows when the width runs out.
 * setRiceGrain splits the humanized path and rebuilds one child per non-empty segment, tagging
 * each with a directory FileItem for the absolute path up to that segment. onMeasure estimates
 * height from a row count, and onLayout places children left to right; both depend on viewWidth,
 * set only after the first global layout. Taps become the child's index and go to listener.
 */
package com.qualedex.game.recorder.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.qualedex.game.recorder.R
import app.data.model.FileItem as FileItemDirectory
import app.files.ops.applyColorFilter
import app.files.ops.getBasePath
import app.files.ops.getTextColor
import app.files.ops.humanizePath
import app.files.ops.onNextGlobalLayout

class Odading(ctx: Context, attrs: AttributeSet) : LinearLayout(ctx, attrs), View.OnClickListener {
    private val inflater: LayoutInflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private val themeColor = getTextColor(ctx)
    /**
     * Stays 0 until the first global layout, so onMeasure counts a single row before then.
     */
    private var viewWidth = 0
    private var currentPath = ""
    var listener: OnItemClickListener? = null
    private var textSize = resources.getDimension(R.dimen.bigger_text)

    init {
        onNextGlobalLayout {
            viewWidth = this.width
        }
    }

    fun setRiceGrain(fullPath: String) {
        currentPath = fullPath
        val basePath = fullPath.getBasePath(context)
        var relativePath = context.humanizePath(fullPath)
        var itemPath = basePath
        // Clears old segments without requesting a layout; the following addView calls request
        // one.
        removeAllViewsInLayout()

        var pathSegments = relativePath.split("/")
        // Drop trailing empty path segments
        if (pathSegments.isNotEmpty()) {
            val lastNotEmptyIndex = pathSegments.indexOfLast { it.isNotEmpty() }
            if (lastNotEmptyIndex != -1) {
                pathSegments = pathSegments.subList(0, lastNotEmptyIndex + 1)
            } else {
                pathSegments = emptyList()
            }
        }

        // Example: basePath "/base" and relative path "A/B/" give segments A and B, tagged
        // "/base/" and "/base/B/" and shown as "A" and "/ B".
        for (i in pathSegments.indices) {
            val name = pathSegments[i]
            if (i > 0) {
                itemPath += "$name/"
            }
            // Skipped segments get no view, so child indices can be fewer than segment indices.
            if (name.isEmpty()) {
                continue
            }
            itemPath = "${itemPath.trimEnd('/')}/"
            val fileItem = FileItemDirectory(itemPath, name, true, 0, 0L, 0L)
            var displayName = fileItem.name
            if (i > 0) {
                displayName = "/ $displayName"
            }

            val view = inflater.inflate(R.layout.odading_item, null, false)
            // Only the first added child gets the tinted background and padding, marking the root.
            if (childCount == 0) {
                val resource = view.resources
                view.background = resource.getDrawable(R.drawable.bt_background)
                view.background.applyColorFilter(color = themeColor)
                val padding = resource.getDimension(R.dimen.medium).toInt()
                view.setPadding(padding, padding, padding, padding)
            }

            view.findViewById<TextView>(R.id.tv_odading).text = displayName
            view.findViewById<TextView>(R.id.tv_odading).setTextColor(themeColor)
            view.findViewById<TextView>(R.id.tv_odading).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

            addView(view)
            view.setOnClickListener(this)
            view.tag = fileItem
        }
    }

    /**
     * Needs at least one child; with none, getChildAt returns null and the cast throws.
     */
    val lastItem: FileItemDirectory
        get() = getChildAt(childCount - 1).tag as FileItemDirectory

    /**
     * Reports the child index, which differs from the segment index when empty segments were
     * skipped.
     */
    override fun onClick(v: View) {
        for (i in 0 until childCount) {
            if (getChildAt(i) != null && getChildAt(i) == v) {
                listener?.onItemClick(i)
            }
        }
    }

    fun interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Each child is measured with at most the usable size, placed after the previous one, and
     * moved to a new row when it would reach the right edge.
     */
    @SuppressLint("DrawAllocation")
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val right = measuredWidth - paddingRight
        val bottom = measuredHeight - paddingBottom
        val viewWidth = viewWidth - paddingLeft - paddingRight
        val viewHeight = bottom - paddingTop
        var currentLeft = paddingLeft
        var currentTop = paddingTop
        var currentRight: Int
        var currentBottom: Int
        var maxHeight = 0

        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            child.measure(
                MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.AT_MOST)
            )

            val width = child.measuredWidth
            val height = child.measuredHeight
            currentRight = currentLeft + width
            currentBottom = currentTop + height

            // Wrap to a new row when the child does not fit
            if ((currentLeft + width) >= right) {
                currentLeft = paddingLeft
                currentTop = currentTop + maxHeight
                currentRight = currentLeft + width
                currentBottom = currentTop + height
                maxHeight = 0
            }

            child.layout(currentLeft, currentTop, currentRight, currentBottom)

            if (height > maxHeight) {
                maxHeight = height
            }
            currentLeft = currentRight
        }
    }

    /**
     * Height is rows times the last child's measured height plus vertical padding; width always
     * comes from widthMeasureSpec.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val usableWidth = viewWidth - paddingLeft - paddingRight
        val count = childCount
        var maxHeight = 0
        var maxWidth = 0
        var currentLineWidth = 0
        var rows = 1

        for (i in 0 until count) {
            val v = getChildAt(i)
            measureChild(v, widthMeasureSpec, heightMeasureSpec)
            currentLineWidth += v.measuredWidth
            maxHeight = v.measuredHeight
            // Example: usable 300 and widths 120, 120, 120 give 360 / 300 = 1, so rows becomes 2
            // and the new line starts at 120.
            if (usableWidth > 0 && currentLineWidth / usableWidth > 0) {
                rows += 1
                currentLineWidth = v.measuredWidth
            }
        }

        maxWidth = MeasureSpec.getSize(widthMeasureSpec)
        maxHeight = maxHeight * rows + (paddingBottom + paddingTop)
        setMeasuredDimension(maxWidth, maxHeight)
    }
}
