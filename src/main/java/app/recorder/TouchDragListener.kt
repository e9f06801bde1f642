/*
 * Drags the floating overlay button by updating its window layout params as the finger moves. It
 * marks short touches as clicks, and a release snaps the button to an edge and toggles the menu.
 * Dragging shows the close view, and moving onto it hides the overlay and vibrates. The service's
 * isLocked flag turns dragging off, and needsReposition tells a release to leave the button alone.
 */
package app.recorder

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.qualedex.game.recorder.service.GameService
import app.files.ops.PreferenceStore
import app.files.ops.hideView
import app.files.ops.makeVisible
import kotlin.math.abs
import kotlin.math.max

/**
 * Listener to manage the overlay window
 */
class TouchDragListener(val service: GameService,
                        val windowParams: WindowManager.LayoutParams,
                        val targetParams: WindowManager.LayoutParams) : View.OnTouchListener {
    /**
     * The window position and raw touch point at ACTION_DOWN; each move places the window at this
     * start plus the finger's offset from it.
     */
    var startX = 0
    var startY = 0
    var touchRawX = 0f
    var touchRawY = 0f

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            // A new touch counts as a click until the finger moves more than 10 pixels along
            // either axis.
            MotionEvent.ACTION_DOWN -> {
                service.floatingView?.alpha = 1f
                service.floatingView?.scaleX = 1f
                service.floatingView?.scaleY = 1f
                service.isClick = true
                startX = windowParams.x
                startY = windowParams.y
                touchRawX = event.rawX
                touchRawY = event.rawY
                service.floatingView!!.translationX = 0f
            }

            MotionEvent.ACTION_UP -> {
                service.hideClose()
                // A drop on the remove target sets needsReposition, so that drop neither snaps the view
                // to a side nor toggles the menu.
                if (!service.isLocked && !service.needsReposition) {
                    service.snapToEdge(event.rawX.toInt())
                    service.toggleMenu()
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (!service.isLocked) {
                    if (max(abs(event.rawX - touchRawX), abs(event.rawY - touchRawY)) > 10) {
                        service.isClick = false
                    }
                    // E.g. a start of (100, 400) and a finger moved 30 right and 50 down place the
                    // window at (130, 450).
                    windowParams.y = startY + (event.rawY - touchRawY).toInt()
                    windowParams.x = startX + (event.rawX - touchRawX).toInt()
                    try {
                        if (service.floatingView != null && service.floatingView!!.isAttachedToWindow) {
                            service.windowManager!!.updateViewLayout(service.floatingView, windowParams)
                        }
                    } catch (e: Exception) {
                        // ignore failed layout updates
                    }

                    // The close view is shown and scaled to full size once per drag, with any
                    // running animation cancelled first.
                    if (!service.isCloseVisible) {
                        service.isCloseVisible = true
                        service.closeView?.animate()?.cancel()
                        service.closeView?.makeVisible()
                        service.closeView?.animate()?.scaleY(1f)
                        service.closeView?.animate()?.scaleX(1f)
                    }

                    // dropped onto the remove target
                    if (targetParams.x - service.closeView!!.width / 3 <= windowParams.x &&
                        targetParams.x + service.closeView!!.width / 2 >= windowParams.x &&
                        targetParams.y - service.closeView!!.width / 3 <= windowParams.y &&
                        targetParams.y + service.closeView!!.width / 2 >= windowParams.y) {
                        service.needsReposition = true
                        service.snapToEdge(PreferenceStore.getFloatingX(service))
                        service.closeView?.hideView()
                        service.floatingView?.hideView()
                        service.childView?.hideView()
                        service.hideClose()
                        val vibrator = service.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(250, VibrationEffect.DEFAULT_AMPLITUDE))
                        } else {
                            @Suppress("DEPRECATION")
                            vibrator.vibrate(250)
                        }
                    }
                }
            }
        }
        // Returning false leaves the event unconsumed, so the view can still handle it itself.
        return false
    }
}
