/*
 * Contract for a helper that registers views with callbacks for scroll, click, fling and
 * single-tap events. Each add method returns the helper so registrations can be chained, and
 * addLifecycle lets it drop held views when the lifecycle is destroyed.
 */
package com.elrelio.logic.module.discover.ui

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle

interface OnDispatchTouchView {

    /**
     * 设置Lifecycle，设置后将在OnDestroy时自动释放此处View引用
     */
    fun addLifecycle(lifecycle: Lifecycle)

    /**
     * onTouch时，View将会收到View滑动引起的parent和根View通知
     */
    fun addViewScroll(view:View,block:(Int)->Unit): OnDispatchTouchView

    /**
     * 分发ViewGroup的OnClick事件
     */
    fun addViewGroupClick(view:ViewGroup?,block:(View)->Unit):OnDispatchTouchView

    /**
     * 分发View的OnClick事件
     */
    fun addViewClick(view:View,block:(MotionEvent)->Unit):OnDispatchTouchView

    /**
     * MotionEvent触发fling操作，x：1为上滑，-1为下滑
     */
    fun onFling(event: MotionEvent,x:Int)

    /**
     * SingleTapUp点击屏幕操作
     */
    fun onSingleTapUp(event: MotionEvent)
}
