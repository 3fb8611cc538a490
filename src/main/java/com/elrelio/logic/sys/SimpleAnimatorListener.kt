/*
 * Turns Animator.AnimatorListener into a builder. The initializer lambda runs with this listener
 * as its receiver and registers handlers through onStart, onRepeat, onCancel and onEnd, and any of
 * these may be left unset.
 */
package com.elrelio.logic.sys

import android.animation.Animator

class SimpleAnimatorListener(initializer: (SimpleAnimatorListener.() -> Unit)? = null) : Animator.AnimatorListener {

    private var onStart: ((Animator) -> Unit)? = null
    private var onRepeat: ((Animator) -> Unit)? = null
    private var onCancel: ((Animator) -> Unit)? = null
    private var onEnd: ((Animator, Boolean) -> Unit)? = null

    init {
        initializer?.invoke(this)
    }

    /**
     * Cleared at each start and set on cancel. Because Animator reports cancel before end, onEnd
     * receives true only for a cancelled run.
     */
    private var beenCanceled = false

    fun onStart(listener: (Animator) -> Unit) {
        onStart = listener
    }

    fun onRepeat(listener: (Animator) -> Unit) {
        onRepeat = listener
    }

    fun onCancel(listener: (Animator) -> Unit) {
        onCancel = listener
    }

    fun onEnd(listener: (Animator, beenCanceled: Boolean) -> Unit) {
        onEnd = listener
    }

    override fun onAnimationStart(animation: Animator) {
        beenCanceled = false
        onStart?.invoke(animation)
    }

    override fun onAnimationRepeat(animation: Animator) {
        onRepeat?.invoke(animation)
    }

    override fun onAnimationEnd(animation: Animator) {
        onEnd?.invoke(animation, beenCanceled)
    }

    override fun onAnimationCancel(animation: Animator) {
        beenCanceled = true
        onCancel?.invoke(animation)
    }

}
