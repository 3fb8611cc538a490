/*
 * Provides an image view the user can drag around its parent. On release, it animates sideways to
 * the nearer left or right edge. onTouchEvent drives a small state machine held in mState:
 * ACTION_DOWN resets it to STATE_NONE, movement past the touch slop switches it to STATE_DRAG, and
 * ACTION_UP either fires a click or calls doSlidAnim. doSlidAnim asks calcSlid for a target point,
 * and startSlidAnim runs an AnimatorSet whose listener callbacks set STATE_ANIM while it runs and
 * STATE_NONE when it ends. The snap target depends on the parent's size and this view's margins,
 * so the view must sit in a ViewGroup that gives it MarginLayoutParams.
 */
package com.elrelio.logic.sys.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator

import androidx.appcompat.widget.AppCompatImageView

import com.elrelio.logic.R

/**
 * an implement of ImageView on android, that could be dragged to move, and could not broke through the parent bounds.
 * 在android平等上自定义的ImageView控件，可以执行拖动移动操作，不可以超出父容器边界
 */
class DragImageView : AppCompatImageView, Animator.AnimatorListener {
    /**
     * State values stored in mState; onTouchEvent and the animation callbacks move the view
     * between them.
     */
    companion object {
        /**
         * state of none
         */
        const val STATE_NONE = 0

        /**
         * state of dragging
         */
        const val STATE_DRAG = 1

        /**
         * state of animation
         */
        const val STATE_ANIM = 2
    }

    /**
     * 在使用该移动ImageView时，是否可以禁止向左拖动
     */
    var disableLeftSlid = false

    /**
     * 在使用该拖动View时，Y方向距离顶部最小距离
     */
    var minY = 0f

    /**
     * x of this view when the drag starts
     */
    private var mLastX = 0f

    /**
     * y of this view when the drag starts
     */
    private var mLastY = 0f

    /**
     * the duration of slide picture to parent left/right direction animation
     */
    private var mSlidAnimDuration = 300L

    /**
     * current state of drag , manager drag state action according to it
     */
    var mState = STATE_NONE

    /**
     * value of the minium distance between user finger move and current view margin
     * if the finger and current view changing is less than this distance value,
     * it will be think why a click state, not the dragging state
     */
    private val mTouchSlop: Int

    /**
     * the longest press time that still counts as a click
     */
    private val mTapTimeout: Int

    /**
     * the down position of gesture or plamo
     */
    private val mDownPoint = PointF()

    /**
     * the startpoint of the drag and drop of gesture or plamo
     */
    private val mDragStartPoint = PointF()

    /**
     * the system time when press down
     */
    private var mDownTime: Long

    /**
     * animation of slide to right or left edge of parent
     */
    private var mSlidAnim: Animator? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        // Styleable entries are read by index: index 0 feeds disableLeftSlid, and index 1 feeds
        // minY in pixels, keeping the current minY when absent. The typed array is recycled right
        // after reading.
        val attrsResult =
            context.obtainStyledAttributes(attrs, R.styleable.DragImageView, 0, 0)
        disableLeftSlid = attrsResult.getBoolean(0, false)
        minY = attrsResult.getDimension(1, minY)
        attrsResult.recycle()

        mTouchSlop = ViewConfiguration.getTouchSlop()
        mTapTimeout = ViewConfiguration.getLongPressTimeout()
        mDownTime = System.currentTimeMillis()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled view still returns true, so it swallows the whole gesture instead of letting
        // it reach views below.
        if (!isEnabled) {
            return true
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Cancelling a running snap lets the finger grab the view mid-flight; the state
                // restarts as STATE_NONE until movement exceeds the slop.
                cancelSlidAnim()
                mState = STATE_NONE
                mDownTime = System.currentTimeMillis()
                mDownPoint.x = event.rawX
                mDownPoint.y = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                val x = event.rawX
                val y = event.rawY
                val disX = x - mDownPoint.x
                // findViewByIdLeft is true when the finger is left of the down point and leftward
                // drag is disabled; then x is left untouched while y still follows the finger.
                val findViewByIdLeft = disX<0f && disableLeftSlid
                if (mState == STATE_DRAG) {
                    if (!findViewByIdLeft) {
                        // New position is the view's start position plus the finger's raw-screen
                        // travel since the drag began, so the delta is not affected by the view
                        // moving. Example: mLastX 200, start finger x 500, finger now at 560 gives
                        // x 260.
                        setX(mLastX + (x - mDragStartPoint.x))
                    }
                    setY(mLastY + (y - mDragStartPoint.y))
                } else if (Math.abs(x - mDownPoint.x) > mTouchSlop || Math.abs(y - mDownPoint.y) > mTouchSlop) {
                    mState = STATE_DRAG
                    mDragStartPoint.y = y
                    mLastY = getY()
                    if (!findViewByIdLeft) {
                        mDragStartPoint.x = x
                        mLastX = getX()
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                // Still STATE_NONE means the slop was never crossed: a release sooner than
                // mTapTimeout after down counts as a click, and a longer press does nothing. A
                // release during STATE_ANIM is ignored.
                if (mState == STATE_NONE) {
                    if (System.currentTimeMillis() - mDownTime < mTapTimeout) {
                        performClick()
                    }
                } else if (mState == STATE_DRAG) {
                    doSlidAnim()
                }
            }
        }
        // Returning true for every action keeps MOVE and UP events of this gesture coming to this
        // view.
        return true
    }

    /**
     * 开始滑动到边界的动画
     */
    private fun doSlidAnim() {
        val endPoint = calcSlid()
        startSlidAnim(endPoint.x, endPoint.y)
    }

    /**
     * 获取当前布局中的左间距
     */
    private fun getMarginStart(): Int {
        // The cast requires the parent to supply MarginLayoutParams, as FrameLayout does.
        return (layoutParams as ViewGroup.MarginLayoutParams).marginStart
    }

    /**
     * 获取当前布局中的右间距
     */
    private fun getMarginEnd(): Int {
        return (layoutParams as ViewGroup.MarginLayoutParams).marginEnd
    }

    /**
     * 计算拖动结束后滑动到的目标位置
     */
    private fun calcSlid(): PointF {
        val parent = getParent() as ViewGroup
        val parentWidth = parent.width
        val pareHeight = parent.height
        val width = getWidth()
        val height = getHeight()
        // Out-of-bounds positions snap to the side they crossed; otherwise the side holding the
        // view's centre wins. Example: parent 1080 wide, view 100, x 300 gives centre 350 < 540,
        // so the target is the start margin. width / 2 and parentWidth / 2 are integer divisions.
        val signX = if (getX() < 0) {
            getMarginStart() + 0f //if drag out of the left bounds, slide it to left immediately
        } else if (getX() > parentWidth - width) {
            parentWidth - width.toFloat() - getMarginEnd() //if drag out of the right bounds, slide it to right immediately
        } else if (getX() + width / 2 < parentWidth / 2) {
            getMarginStart() + 0f
        } else {
            parentWidth - width.toFloat() - getMarginEnd()
        }
        // Y is only clamped, never snapped: with parent height 1920 and view height 100, y 1850
        // becomes 1820, y -10 becomes minY, and y 600 stays.
        val signY = if (getY() < 0) {
            minY
        } else if (getY() > pareHeight - height) {
            pareHeight - height.toFloat()
        } else {
            getY()
        }
        return PointF(signX, signY)
    }

    /**
     * 取消左右到边界的动画
     */
    private fun cancelSlidAnim() {
        mSlidAnim?.cancel()
        mSlidAnim = null
    }

    /**
     * 开始左右到边界的动画
     */
    private fun startSlidAnim(x: Float, y: Float) {
        // Any previous snap is cancelled first, so two animators never drive x and y at once.
        cancelSlidAnim()
        val set = AnimatorSet()
        // The animators drive the x and y properties from the current spot to the target;
        // OvershootInterpolator makes the view pass the target slightly and settle back.
        set.playTogether(
            ObjectAnimator.ofFloat(this, "x", getX(), x),
            ObjectAnimator.ofFloat(this, "y", getY(), y)
        )
        set.duration = mSlidAnimDuration
        set.interpolator = OvershootInterpolator()
        // The listener is this view, so onAnimationStart and onAnimationEnd keep mState in step
        // with the animation.
        set.addListener(this)
        mSlidAnim = set
        mSlidAnim!!.start()
    }

    /**
     * Notifies the start of the animation.
     * 动画开始的时候回调函数
     * @param animator The started animation.
     */
    override fun onAnimationStart(animator: Animator) {
        visibility = VISIBLE
        mState = STATE_ANIM
    }

    /**
     * Notifies the end of the animation. This callback is not invoked
     * for animations with repeat count set to INFINITE.
     *
     * @param animator The animation which reached its end.
     */
    override fun onAnimationEnd(animator: Animator) {
        // Returning to STATE_NONE lets the next UP be judged as a tap again.
        mState = STATE_NONE
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
