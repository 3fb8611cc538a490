/*
 * Feeds each event given to processTouch into a GestureDetector. Single taps and flings go to the
 * activity only if it implements OnDispatchTouchView; otherwise they are detected and dropped.
 */
package com.elrelio.logic.module.discover.ui

import android.view.GestureDetector
import android.view.MotionEvent

import androidx.appcompat.app.AppCompatActivity

class SchoolFilterPopupTouch(activity: AppCompatActivity) : GestureDetector.SimpleOnGestureListener(), DialogDispatchTouch {

    private val gestureDetector = GestureDetector(activity, this)
    private var onDispatchTouch: OnDispatchTouchView? = null

    init {
        if (activity is OnDispatchTouchView){
            onDispatchTouch = activity
            activity.addLifecycle(activity.lifecycle)
        }
    }
    override fun processTouch(event: MotionEvent) {
        gestureDetector.onTouchEvent(event)
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        onDispatchTouch?.onSingleTapUp(e)
        return super.onSingleTapUp(e)
    }

    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        // Only the first event and the horizontal velocity, cut to an Int, are passed on.
        onDispatchTouch?.onFling(e1, velocityX.toInt())
        return super.onFling(e1, e2, velocityX, velocityY)
    }
}
