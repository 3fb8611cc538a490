/*
 * Defines the contract for a floating window: placing it, sizing it, and showing or closing it,
 * optionally with animators. A listener receives show, close, single-tap and double-tap events.
 */
package com.elrelio.logic.sys.window

import android.animation.Animator

interface IWindow {
    interface OnWindowListener {
        fun onShow()

        fun onClose()

        fun onSingleClick()

        fun onDoubleClick()
    }

    companion object {
        /**
         * Shared constants: the animation length for show and close, and the pixel distance a drag
         * offset must exceed before WindowGestureController repositions the window.
         */
        const val DURATION_ANIMATION = 100
        const val MIN_MOVE_DISTANCE = 20
    }

    fun setOnWindowListener(onWindowListener: OnWindowListener)

    fun updateWindowViewLayout(x: Int, y: Int)

    fun updateWindowViewSize(width: Int, height: Int)

    fun show(): Boolean

    fun show(items: List<Animator>): Boolean

    /**
     * withCallback defaults to false when callers omit it.
     */
    fun close(withCallback: Boolean = false)

    fun close(items: List<Animator>, withCallback: Boolean)

}
