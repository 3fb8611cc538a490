/*
 * Builder-style helpers that attach lambdas or a SimpleAnimatorListener to view animations,
 * animators and ViewPropertyAnimators, each returning its receiver so calls can chain. In the
 * listener variants, the caller's lambda configures the listener before it is attached.
 */
package com.elrelio.logic.sys.ext

import android.animation.Animator
import android.view.ViewPropertyAnimator
import android.view.animation.Animation

inline fun Animation.animListener(
    crossinline onStart: (animation: Animation?) -> Unit = {},
    crossinline onEnd: (animation: Animation?) -> Unit = {},
    crossinline onRepeat: (animation: Animation?) -> Unit = {}
): Animation {
    // setAnimationListener holds a single listener, so calling this twice keeps only the last set
    // of lambdas.
    setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
            onStart.invoke(animation)
        }

        override fun onAnimationEnd(animation: Animation?) {
            onEnd.invoke(animation)
        }

        override fun onAnimationRepeat(animation: Animation?) {
            onRepeat.invoke(animation)
        }
    })
    return this
}

inline fun Animator.listener(
    crossinline action: SimpleAnimatorListener.() -> Unit
): Animator {
    val listener =
      SimpleAnimatorListener()
    // Configuring before addListener means every callback the caller sets is in place before the
    // animator can start.
    action.invoke(listener)
    addListener(listener)
    addListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animator: Animator) {}
        override fun onAnimationEnd(animator: Animator) {}
        override fun onAnimationCancel(animator: Animator) {}
        override fun onAnimationStart(animator: Animator) {}
    })
    return this
}

inline fun ViewPropertyAnimator.listener(
    crossinline action: SimpleAnimatorListener.() -> Unit
): ViewPropertyAnimator {
    val listener =
      SimpleAnimatorListener()
    action.invoke(listener)
    // setListener keeps one listener, so this replaces any listener set earlier on the same
    // ViewPropertyAnimator.
    setListener(listener)
    return this
}
