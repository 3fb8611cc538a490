/*
 * Follows the soft keyboard of an activity's window: from the visible frame of the window it
 * tells when the keyboard opens or closes (listener) and lifts the views given to move/follow by
 * the part of them the keyboard would cover. detach stops listening and puts the views back.
 */
package com.elrelio.logic.module.fastlive.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

class SoftInputHelper private constructor(private val rootView: View) : ViewTreeObserver.OnGlobalLayoutListener {

    interface OnSoftInputListener {
        fun onOpen()
        fun onClose()
    }

    companion object {
        fun attach(activity: Activity): SoftInputHelper {
            return SoftInputHelper(activity.window.decorView).apply {
                rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
            }
        }
    }

    private var moveView: View? = null
    private var bottomView: View? = null
    private val followViews = ArrayList<View>()
    private var listener: OnSoftInputListener? = null
    private var isOpen = false
    private val frame = Rect()

    /** 键盘弹出时整体上移的视图 */
    fun move(view: View): SoftInputHelper = apply { moveView = view }

    /** 键盘弹出时保持在键盘上方的视图；bottomView 为空时以各视图自身的底部为准 */
    fun follow(bottomView: View?, vararg views: View): SoftInputHelper = apply {
        this.bottomView = bottomView
        followViews.addAll(views)
    }

    fun listener(listener: OnSoftInputListener?): SoftInputHelper = apply { this.listener = listener }

    fun clear() {
        listener = null
        moveView?.translationY = 0f
        followViews.forEach { it.translationY = 0f }
        moveView = null
        bottomView = null
        followViews.clear()
    }

    fun detach() {
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        clear()
    }

    override fun onGlobalLayout() {
        rootView.getWindowVisibleDisplayFrame(frame)
        val keyboardHeight = rootView.height - frame.bottom
        val open = keyboardHeight > rootView.height / 5
        if (open != isOpen) {
            isOpen = open
            if (open) listener?.onOpen() else listener?.onClose()
        }
        moveView?.let { it.translationY = -overlap(it, open) }
        followViews.forEach { it.translationY = -overlap(bottomView ?: it, open) }
    }

    /** 视图底部被键盘遮住的高度 */
    private fun overlap(view: View, open: Boolean): Float {
        if (!open) return 0f
        val location = IntArray(2)
        view.getLocationInWindow(location)
        val bottom = location[1] - view.translationY + view.height
        return (bottom - frame.bottom).coerceAtLeast(0f)
    }
}
