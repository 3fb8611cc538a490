/*
 * Adapts Animator.AnimatorListener to optional lambdas, so callers supply only the events they
 * need. Each callback receives this listener along with the animation, which lets a handler remove
 * the listener from the animator from inside the callback. Events with no lambda are ignored.
 */
package com.elrelio.logic.sys.utils

import android.animation.Animator

class SimpleAnimatorListener(
    private val onStart: ((listener: Animator.AnimatorListener, animation: Animator) -> Unit)? = null,
    private val onRepeat: ((listener: Animator.AnimatorListener, animation: Animator) -> Unit)? = null,
    private val onCancel: ((listener: Animator.AnimatorListener, animation: Animator) -> Unit)? = null,
    private val onEnd: ((listener: Animator.AnimatorListener, animation: Animator) -> Unit)? = null,
    ) :
    Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {
        onRepeat?.invoke(this, animation)
    }

    /**
     * With a null onEnd, end events do nothing.
     */
    override fun onAnimationEnd(animation: Animator) {
        onEnd?.invoke(this, animation)
    }

    override fun onAnimationCancel(animation: Animator) {
        onCancel?.invoke(this, animation)
    }

    override fun onAnimationStart(animation: Animator) {
        onStart?.invoke(this, animation)
    }
}
