/*
 * A `Banner` subclass that reports whether the user's finger is dragging across it. It also writes
 * indicator settings straight into the base class's private fields. `dispatchTouchEvent` updates
 * `isTouching` before passing each event on, so the flag and the listener call already reflect the
 * current event when `Banner` handles it. The indicator setters use reflection on the direct
 * superclass, so they throw if those field names are not present there.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.youth.banner.Banner

/**
 * Desc: 手指触摸属性回调控件
 */
class MBABanner : Banner {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var isLoop: Boolean = true
    private var startX: Float = 0F
    private var isTouching = false
    private var onTouchStateChangedListener: OnTouchStateChangedListener? = null
    interface OnTouchStateChangedListener {
        fun onTouchStateChanged(isTouching: Boolean)
    }

    fun setEnableLoop(loop: Boolean) {
        isLoop = loop
    }

    /**
     * Only MOVE sets the flag. DOWN, UP and CANCEL clear it. Other actions, such as extra pointers
     * going down or up, leave it as it was. This is because `ev.action` is compared whole,
     * including its pointer-index bits.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_MOVE) {
            isTouching = true
        } else if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL || ev.action == MotionEvent.ACTION_DOWN) {
            isTouching = false
        }
        // The listener is called on every dispatched event, even when the flag did not change. It
        // should therefore be cheap, or it should check for a change itself.
        onTouchStateChangedListener?.onTouchStateChanged(isTouching)
        return super.dispatchTouchEvent(ev)
    }

    fun isTouching() = isTouching

    fun setOnTouchStateChangedListener(onTouchStateChangedListener: OnTouchStateChangedListener) {
        this.onTouchStateChangedListener = onTouchStateChangedListener
    }

    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    fun setIndicatorResId(selectedResId: Int, unselectedResId: Int) {
        // `javaClass.superclass` is the direct parent of the runtime class, so this only reaches
        // `Banner`'s fields when the object is exactly an `MBABanner`. The private field is
        // written directly, and no setter or refresh runs.
        this.javaClass.superclass
            ?.getDeclaredField("mIndicatorSelectedResId")
            ?.apply {
                isAccessible = true
                set(this@MBABanner, selectedResId)
            }

        this.javaClass.superclass
            ?.getDeclaredField("mIndicatorUnselectedResId")
            ?.apply {
                isAccessible = true
                set(this@MBABanner, unselectedResId)
            }
    }

    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    fun setIndicatorSize(width: Int, height: Int) {
        // Works the same way as `setIndicatorResId`: both values go straight into `Banner`'s
        // private indicator width and height fields.
        this.javaClass.superclass
            ?.getDeclaredField("mIndicatorWidth")
            ?.apply {
                isAccessible = true
                set(this@MBABanner, width)
            }

        this.javaClass.superclass
            ?.getDeclaredField("mIndicatorHeight")
            ?.apply {
                isAccessible = true
                set(this@MBABanner, height)
            }
    }

}
