/*
 * A `RecyclerView` that shows content but takes part in no touches.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Desc: 拦截并屏蔽所有触摸事件的列表控件
 */
class NoTouchRecyclerView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0) : RecyclerView(context!!, attrs, defStyle) {

    /**
     * Claiming every event keeps all touches away from item views.
     */
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        return true
    }

    /**
     * Returning false on DOWN means the rest of that gesture is never sent here. Touches pass on
     * to views underneath.
     */
    override fun onTouchEvent(e: MotionEvent): Boolean {
        return false
    }

}
