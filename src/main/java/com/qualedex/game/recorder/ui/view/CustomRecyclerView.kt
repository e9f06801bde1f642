package com.qualedex.game.recorder.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView with drag-to-select: after a long press arms it, moving the finger over the rows
 * reports the range from the pressed row to the row under the finger.
 */
class CustomRecyclerView(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    private var dragListener: DragSelectListener? = null
    private var dragSelectActive = false
    private var initialSelection = -1
    private var lastDraggedIndex = -1
    private var minReached = -1
    private var maxReached = -1

    fun setupDragListener(listener: DragSelectListener?) {
        dragListener = listener
    }

    /** Arms drag selection from [position], which is selected at once. */
    fun setDragSelectActive(position: Int) {
        initialSelection = position
        lastDraggedIndex = position
        minReached = position
        maxReached = position
        dragSelectActive = true
        dragListener?.onItemSelected(position)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (dragSelectActive && ev.action == MotionEvent.ACTION_MOVE) {
            val child = findChildViewUnder(ev.x, ev.y)
            val position = if (child == null) NO_POSITION else getChildAdapterPosition(child)
            if (position != NO_POSITION && position != lastDraggedIndex) {
                lastDraggedIndex = position
                minReached = minOf(minReached, position)
                maxReached = maxOf(maxReached, position)
                dragListener?.onRangeSelected(initialSelection, position, minReached, maxReached)
                if (position == initialSelection) {
                    minReached = position
                    maxReached = position
                }
            }
            return true
        }
        if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            dragSelectActive = false
        }
        return super.dispatchTouchEvent(ev)
    }

    interface DragSelectListener {
        fun onItemSelected(position: Int)

        fun onRangeSelected(initial: Int, current: Int, minReached: Int, maxReached: Int)
    }
}
