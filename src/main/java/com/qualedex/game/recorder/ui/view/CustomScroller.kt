package com.qualedex.game.recorder.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.filepicker.list.HideScrollerAction
import app.filepicker.list.ScrollerScrollListener
import app.files.ops.dpToPx
import app.files.ops.getAdjustedPrimaryColor

/**
 * Fast scroller beside a list: a handle that follows the list's offset and can be dragged, and a
 * bubble that shows the text the list's handler gives for the dragged-to position.
 */
class CustomScroller(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    @JvmField var scrollEnabled = false
    @JvmField var handle: View? = View(context)
    @JvmField var bubble: TextView? = TextView(context)
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField var currentScrollX = 0
    @JvmField var currentScrollY = 0
    @JvmField var maxScrollX = 0
    @JvmField var maxScrollY = 0
    private var recyclerView: RecyclerView? = null
    private var positionHandler: ((Int) -> Unit)? = null

    init {
        val color = context.getAdjustedPrimaryColor()
        handle!!.setBackgroundColor(color)
        handle!!.alpha = 0f
        addView(handle, LayoutParams(8.dpToPx(), 48.dpToPx(), Gravity.END))
        bubble!!.setBackgroundColor(color)
        bubble!!.setPadding(8.dpToPx(), 4.dpToPx(), 8.dpToPx(), 4.dpToPx())
        bubble!!.alpha = 0f
        addView(bubble, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END).apply { marginEnd = 16.dpToPx() })
        handle!!.setOnTouchListener { _, event -> onHandleTouch(event) }
    }

    fun bindRecyclerView(recyclerView: RecyclerView, handler: ((Int) -> Unit)? = null) {
        this.recyclerView = recyclerView
        positionHandler = handler
        recyclerView.addOnScrollListener(ScrollerScrollListener(this))
        recyclerView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> refresh() }
        refresh()
    }

    /** Measures the list again: the scroller works only while the list is longer than its view. */
    fun refresh() {
        val rv = recyclerView ?: return
        maxScrollX = Math.max(0, rv.computeHorizontalScrollRange() - rv.width)
        maxScrollY = Math.max(0, rv.computeVerticalScrollRange() - rv.height)
        scrollEnabled = maxScrollY > 0
        currentScrollY = clamp(0, maxScrollY, rv.computeVerticalScrollOffset())
        updatePosition()
    }

    fun setScrollToY(y: Int) {
        currentScrollY = y
        updatePosition()
    }

    fun setText(text: String) {
        bubble?.text = text
    }

    fun clamp(min: Int, max: Int, value: Int) = Math.min(Math.max(min, value), max)

    fun updatePosition() {
        val handle = handle ?: return
        val track = height - handle.height
        handle.y = if (maxScrollY == 0) 0f else track.toFloat() * currentScrollY / maxScrollY
        bubble?.y = clamp(0, Math.max(0, height - (bubble?.height ?: 0)), handle.y.toInt()).toFloat()
    }

    fun show() {
        handler.removeCallbacksAndMessages(null)
        handle?.animate()?.alpha(1f)?.setDuration(FADE_DURATION)?.start()
    }

    fun hide() {
        if (handle?.isSelected == true) {
            return
        }
        handle?.animate()?.alpha(0f)?.setDuration(FADE_DURATION)?.start()
        bubble?.animate()?.alpha(0f)?.setDuration(FADE_DURATION)?.start()
    }

    fun scheduleHide() {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(HideScrollerAction(this)::invoke, HIDE_DELAY)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun onHandleTouch(event: MotionEvent): Boolean {
        val rv = recyclerView ?: return false
        if (!scrollEnabled) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                handle!!.isSelected = true
                show()
                bubble?.alpha = 1f
            }
            MotionEvent.ACTION_MOVE -> {
                val track = Math.max(1, height - handle!!.height)
                val ratio = clamp(0, track, (event.rawY - getLocationY() - handle!!.height / 2).toInt()).toFloat() / track
                rv.scrollBy(0, (ratio * maxScrollY).toInt() - currentScrollY)
                val count = rv.adapter?.itemCount ?: 0
                if (count > 0) {
                    positionHandler?.invoke(Math.round(ratio * (count - 1)))
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                handle!!.isSelected = false
                scheduleHide()
            }
        }
        return true
    }

    private fun getLocationY(): Int {
        val location = IntArray(2)
        getLocationOnScreen(location)
        return location[1]
    }

    companion object {
        private const val HIDE_DELAY = 1000L
        private const val FADE_DURATION = 300L
    }
}
