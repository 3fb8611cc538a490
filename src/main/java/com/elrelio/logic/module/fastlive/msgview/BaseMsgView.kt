/*
 * Manages the lifecycle of a message overlay shown on top of a parent view group. attach builds
 * the child through onCreateView and adds it via onAttach. On the child's first pre-draw it runs
 * onPreShow, then the attach animation, then onShown. detach runs onPreDismiss and the detach
 * animation, then onDetach and onDestroyView, which clears the stored parent and child. Every
 * entry point first cancels the delayed runnables, so only the latest request survives.
 * Orientation and floating flags are kept here for subclasses, and equality rests on class and
 * name.
 */
package com.elrelio.logic.module.fastlive.msgview

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import androidx.annotation.MainThread
import androidx.annotation.UiThread

abstract class BaseMsgView(val name: String) {
    /**
     * Set on attach, or already by attachDelayed, and cleared in onDestroyView; together with
     * childView it defines isAttached.
     */
    protected var parentView: ViewGroup? = null; private set
    protected var childView: View? = null; private set

    private var attachAnim: Animator? = null
    private var detachAnim: Animator? = null
    private var onPreDrawListener: ViewTreeObserver.OnPreDrawListener? = null

    protected var isLandscape: Boolean = false; private set
    protected var isFloating: Boolean = false; private set

    /**
     * Reads parentView when it fires, so it attaches to the parent stored by attachDelayed.
     */
    private val delayAttachRunnable: Runnable = Runnable {
        parentView?.let { attach(it) }
    }

    private val delayDetachRunnable: Runnable = Runnable {
        detach()
    }

    /**
     * True only while the child sits directly in the stored parent; it is false between
     * attachDelayed and its runnable, and after onDestroyView.
     */
    val isAttached: Boolean get() = parentView != null && childView?.parent === parentView

    fun attach(parent: ViewGroup) {
        // Cancels any pending delayed attach or detach, so this direct call takes precedence over
        // them.
        parentView?.removeCallbacks(delayAttachRunnable)
        childView?.removeCallbacks(delayDetachRunnable)
        // Ending a running detach animation completes that detach now, so a fresh child is attached.
        detachAnim?.cancel()
        if (isAttached) return

        val mParentView = parent
        this.parentView = mParentView
        val child = onCreateView(mParentView)
        this.childView = child
        onAttach(mParentView, child)

        // Work waits for the first pre-draw so the child is laid out before the animation starts;
        // the listener removes itself so it runs only once.
        val onPreDrawListener: ViewTreeObserver.OnPreDrawListener = object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (child.getViewTreeObserver().isAlive()) {
                    child.getViewTreeObserver().removeOnPreDrawListener(this)
                }
                onPreShow(child)
                startAttachAnim(child) {
                    onShown(child)
                }
                return true
            }
        }
        if (child.getViewTreeObserver().isAlive()) {
            child.getViewTreeObserver().addOnPreDrawListener(onPreDrawListener)
        }
        this.onPreDrawListener = onPreDrawListener
    }

    fun detach() {
        parentView?.removeCallbacks(delayAttachRunnable)
        childView?.removeCallbacks(delayDetachRunnable)
        // Removing the pre-draw listener first means a child detached before its first draw never
        // starts the attach animation.
        if (!isAttached) return

        val mChildView = requireNotNull(childView)
        val onPreDrawListener = onPreDrawListener
        if (onPreDrawListener != null && mChildView.viewTreeObserver.isAlive) {
            mChildView.viewTreeObserver.removeOnPreDrawListener(onPreDrawListener)
        }
        onPreDismiss(mChildView)
        // Removal and cleanup wait for the detach animation to end, or run at once when
        // buildDetachAnim returns null.
        startDetachAnim(mChildView) {
            onDetach(mChildView)
            onDestroyView(mChildView)
        }
    }

    fun attachDelayed(parent: ViewGroup, delayMillis: Long) {
        parentView?.removeCallbacks(delayAttachRunnable)
        childView?.removeCallbacks(delayDetachRunnable)
        // Stored now so a later attach or detach call can cancel the runnable posted on this
        // parent.
        this.parentView = parent
        parent.postDelayed(delayAttachRunnable, delayMillis)
    }

    fun detachDelayed(delayMillis: Long) {
        parentView?.removeCallbacks(delayAttachRunnable)
        childView?.removeCallbacks(delayDetachRunnable)
        // Posted on the child, so nothing is scheduled when no child exists.
        childView?.postDelayed(delayDetachRunnable, delayMillis)
    }

    abstract fun onCreateView(parent: ViewGroup): View

    @CallSuper
    protected open fun onAttach(parent: ViewGroup, child: View) {
        // Tags the child so code that holds only the view can reach this object through the
        // msgView extension.
        child.msgView = this
        // Together with clickable, this makes the overlay consume touches instead of passing them
        // to the views beneath it.
        child.isFocusable = true
        child.isClickable = true
        parent.addView(child, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    @CallSuper
    protected open fun onDetach(child: View) {
        // Removes the child from whatever parent it currently has, which may not be parentView.
        child.parent?.let { (it as ViewGroup).removeView(child) }
        child.msgView = null
    }

    @CallSuper
    protected open fun onDestroyView(child: View) {
        childView = null
        parentView = null
    }

    @CallSuper
    protected open fun onPreShow(child: View) {
    }

    @CallSuper
    protected open fun onShown(child: View) {

    }

    @CallSuper
    protected open fun onPreDismiss(child: View) {
    }

    @CallSuper
    open fun onOrientationChanged(isLandscape: Boolean) {
        this.isLandscape = isLandscape
    }

    @CallSuper
    open fun onFloatModeChanged(isFloating: Boolean) {
        this.isFloating = isFloating
    }

    /**
     * Returns null before attach and after onDestroyView, because childView is null at those
     * times.
     */
    fun <V : View?> getView(@IdRes viewId: Int): V? {
        return childView?.findViewById(viewId)
    }

    @UiThread
    protected open fun buildAttachAnim(child: View): Animator? {
        return ObjectAnimator.ofFloat(child, "alpha", 0f, 1f)
    }

    @UiThread
    protected open fun buildDetachAnim(child: View): Animator? {
        // Starts from the current alpha, so a fade-out begun partway through a fade-in does not
        // jump to full opacity.
        return ObjectAnimator.ofFloat(child, "alpha", child.alpha, 0f)
    }

    @MainThread
    private fun startAttachAnim(child: View, callOnEnd: () -> Unit) {
        attachAnim?.cancel()
        detachAnim?.cancel()
        val anim = buildAttachAnim(child)
        this.attachAnim = anim
        // A null animator means no animation, so the end callback runs at once.
        if (anim != null) {
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) {}
                override fun onAnimationRepeat(p0: Animator) {}
                override fun onAnimationCancel(p0: Animator) {}
                override fun onAnimationEnd(p0: Animator) {
                    attachAnim = null
                    callOnEnd()
                }
            })
            anim.start()
        } else {
            callOnEnd()
        }
    }

    @MainThread
    private fun startDetachAnim(child: View, callOnEnd: () -> Unit) {
        attachAnim?.cancel()
        detachAnim?.cancel()
        val anim = buildDetachAnim(child)
        this.detachAnim = anim
        if (anim != null) {
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) {}
                override fun onAnimationRepeat(p0: Animator) {}
                override fun onAnimationCancel(p0: Animator) {}
                override fun onAnimationEnd(p0: Animator) {
                    detachAnim = null
                    callOnEnd()
                }
            })
            anim.start()
        } else {
            callOnEnd()
        }
    }

    /**
     * Two views are equal when they have the same class and name, for example two BtnMsgView
     * instances both named error; hashCode uses only the name, which matches this rule.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as BaseMsgView
        if (name != other.name) return false
        return true
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }
}
