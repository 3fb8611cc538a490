/*
 * Drags an overlay window by moving the shared WindowManager.LayoutParams x and y by the finger's
 * travel in raw screen pixels, then pushing them with updateViewLayout.
 */
package com.elrelio.logic.sys.window.v1

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

class FloatingOnTouchListener(private val windowManager: WindowManager?, private val layoutParams: WindowManager.LayoutParams?) : View.OnTouchListener {

    /**
     * Last raw pointer position in screen pixels.
     */
    private var x : Int = 0
    private var y : Int = 0

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Raw coordinates are used because the view moves with the finger. A DOWN at 500 followed
        // by a MOVE to 530 adds 30 to x.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                x = event.rawX.toInt()
                y = event.rawY.toInt()
            }
            MotionEvent.ACTION_MOVE -> {
                val nowX: Int = event.rawX.toInt()
                val nowY: Int = event.rawY.toInt()
                val movedX: Int = nowX - x
                val movedY: Int = nowY - y
                x = nowX
                y = nowY

                layoutParams?.let {
                    layoutParams.x += movedX
                    layoutParams.y += movedY

                    windowManager?.updateViewLayout(v, layoutParams)
                }
            }
            else -> {}
        }
        // Every event is consumed, so the view gets no clicks while dragging is on.
        return true
    }

}
