/*
 * Adapts Animator.AnimatorListener to four optional lambdas, so callers set only the events they
 * need; unset events are ignored.
 */
package com.elrelio.logic.sys.ext

import android.animation.Animator

class SimpleAnimatorListener : Animator.AnimatorListener {

    /**
     * Each receives the animator raising the event; reassignment takes effect on the next event.
     */
    var onStart: ((Animator) -> Unit)? = null
    var onCancel: ((Animator) -> Unit)? = null
    var onEnd: ((Animator) -> Unit)? = null
    var onRepeat: ((Animator) -> Unit)? = null

    override fun onAnimationStart(animation: Animator) {
        onStart?.invoke(animation)
    }

    override fun onAnimationRepeat(animation: Animator) {
        onRepeat?.invoke(animation)
    }

    override fun onAnimationCancel(animation: Animator) {
        onCancel?.invoke(animation)
    }

    override fun onAnimationEnd(animation: Animator) {
        onEnd?.invoke(animation)
    }
}
