/*
 * IWindow over the WindowManager: adds the given view as an overlay window laid out from
 * FloatWindowParams, moves and resizes it, and removes it, optionally after animators, telling the
 * listener on show and (when asked) on close.
 */
package com.elrelio.logic.sys.window

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.content.Context
import android.view.View
import android.view.WindowManager
import com.elrelio.logic.sys.utils.printErrorLog

class WindowHelper(context: Context, private val view: View, params: FloatWindowParams) : IWindow {

    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * Built once from params; the update methods change this object in place.
     */
    private val layoutParams = WindowManager.LayoutParams().apply {
        type = params.getWindowType()
        gravity = params.getGravity()
        format = params.getFormat()
        flags = params.getFlag()
        x = params.getX()
        y = params.getY()
        width = params.getWidth()
        height = params.getHeight()
        if (params.isDefaultAnimation()) windowAnimations = android.R.style.Animation_Toast
    }
    private var onWindowListener: IWindow.OnWindowListener? = null
    /**
     * Guards against adding the view twice and against removing a view that is not attached.
     */
    private var isShowing = false

    override fun setOnWindowListener(onWindowListener: IWindow.OnWindowListener) {
        this.onWindowListener = onWindowListener
    }

    /**
     * The new position is stored even while hidden, and it applies on the next show.
     */
    override fun updateWindowViewLayout(x: Int, y: Int) {
        layoutParams.x = x
        layoutParams.y = y
        if (isShowing) windowManager.updateViewLayout(view, layoutParams)
    }

    override fun updateWindowViewSize(width: Int, height: Int) {
        layoutParams.width = width
        layoutParams.height = height
        if (isShowing) windowManager.updateViewLayout(view, layoutParams)
    }

    override fun show(): Boolean {
        if (isShowing) return false
        // On failure isShowing stays false and false is returned, so show can be tried again.
        return try {
            windowManager.addView(view, layoutParams)
            isShowing = true
            onWindowListener?.onShow()
            true
        } catch (e: Exception) {
            // 没有悬浮窗权限时添加失败
            printErrorLog(e, "WindowHelper show")
            false
        }
    }

    override fun show(items: List<Animator>): Boolean {
        // The animators start only if the view was actually added; they run together for
        // DURATION_ANIMATION ms.
        if (!show()) return false
        AnimatorSet().apply {
            playTogether(items)
            duration = IWindow.DURATION_ANIMATION.toLong()
        }.start()
        return true
    }

    override fun close(withCallback: Boolean) {
        if (!isShowing) return
        // Cleared before removal, so a repeated close returns early. removeViewImmediate removes
        // the view synchronously.
        isShowing = false
        windowManager.removeViewImmediate(view)
        if (withCallback) onWindowListener?.onClose()
    }

    /**
     * The window is closed only when the animators end. If it was already closed by then,
     * close(withCallback) returns without doing anything.
     */
    override fun close(items: List<Animator>, withCallback: Boolean) {
        AnimatorSet().apply {
            playTogether(items)
            duration = IWindow.DURATION_ANIMATION.toLong()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    close(withCallback)
                }
            })
        }.start()
    }
}
