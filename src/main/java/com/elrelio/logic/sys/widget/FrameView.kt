/*
 * Hosts an inflated content layout above a full-size background view in a FrameLayout, and keeps
 * both hidden until show() is called. The constructor reads the content layout, background color
 * and animation style from XML attributes and leaves the view GONE. show() makes the view visible
 * and waits for the next pre-draw pass. It then plays the show animation and fires onShown when
 * that ends. hide() plays the hide animation and only then sets GONE and fires onHide; show()
 * during that animation cancels it, and hide() during it does nothing.
 */
package com.elrelio.logic.sys.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.elneren.common.ext.onPreDraw
import com.elrelio.logic.R
import com.elrelio.logic.sys.ext.listener
import per.goweii.anylayer.utils.AnimatorHelper

class FrameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    private val backgroundView: View
    val contentView: View
    /**
     * Null when the attribute is absent or out of range, which makes show and hide switch
     * visibility without any animation.
     */
    private val animStyle: AnimStyle?
    var onViewCreated: ((contentView: View) -> Unit)? = null
    var onAttach: (() -> Unit)? = null
    var onDetach: (() -> Unit)? = null
    var onShow: (() -> Unit)? = null
    var onShown: (() -> Unit)? = null
    var onHide: (() -> Unit)? = null
    private var runningHideAnim: Animator? = null

    init {
        isFocusable = true
        isClickable = true

        val array = context.obtainStyledAttributes(attrs, R.styleable.FrameView)
        // Index 2 has no usable fallback: with View.NO_ID the inflate below has no layout to load,
        // so this attribute must be set.
        val layoutId = array.getResourceId(2, View.NO_ID)
        val backgroundColor = array.getColor(1, Color.TRANSPARENT)
        animStyle = AnimStyle.from(array.getInt(0, -1))
        array.recycle()

        backgroundView = View(context)
        backgroundView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        backgroundView.setBackgroundColor(backgroundColor)

        // Inflated against this FrameLayout but not attached, so it gets FrameLayout layout params
        // from its XML before being added explicitly below.
        contentView = LayoutInflater.from(context).inflate(layoutId, this, false)

        // Appending the background first keeps it beneath the content, since later children draw
        // on top; addViewInLayout adds without requesting another layout pass during construction.
        addViewInLayout(backgroundView, childCount, backgroundView.layoutParams)
        addViewInLayout(contentView, childCount, contentView.layoutParams)

        onViewCreated()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onAttach()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onDetach()
    }

    private fun onViewCreated() {
        visibility = View.GONE
        onViewCreated?.invoke(contentView)
    }

    private fun onAttach() {
        onAttach?.invoke()
    }

    private fun onDetach() {
        onDetach?.invoke()
    }

    private fun onShow() {
        onShow?.invoke()
        visibility = View.VISIBLE
        // The animation is built at the next pre-draw pass, after the view has been measured and
        // laid out following the switch to VISIBLE.
        onPreDraw {
            onBeginShow()
        }
    }

    private fun onBeginShow() {
        val showAnim = createShowAnim()
        // Without an animator, onShown fires right away inside the same pre-draw callback.
        if (showAnim != null) {
            showAnim.listener {
                onStart = {}
                onEnd = {
                    onShown()
                }
            }
            showAnim.start()
        } else {
            onShown()
        }
    }

    private fun onShown() {
        onShown?.invoke()
    }

    private fun onBeginHide() {
        val hideAnim = createHideAnim()
        if (hideAnim != null) {
            runningHideAnim = hideAnim
            hideAnim.listener {
                onStart = {}
                onEnd = {
                    if (runningHideAnim === hideAnim) {
                        runningHideAnim = null
                        onHide()
                    }
                }
            }
            hideAnim.start()
        } else {
            onHide()
        }
    }

    private fun onHide() {
        // Set GONE only after the hide animation ends, so the animation stays on screen while it
        // runs.
        visibility = View.GONE
        onHide?.invoke()
    }

    /**
     * Unlike View.isShown(), this ignores ancestors and counts only this view's own visibility; it
     * turns true as soon as show() starts, before the show animation finishes.
     */
    override fun isShown(): Boolean {
        return visibility == View.VISIBLE
    }

    fun show() {
        val running = runningHideAnim
        runningHideAnim = null
        running?.cancel()
        if (isShown() && running == null) return
        onShow()
    }

    fun hide() {
        if (!isShown() || runningHideAnim != null) return
        onBeginHide()
    }

    private fun createShowAnim(): Animator? {
        // For example BOTTOM gives a bottom-in slide on the content plus a fade-in of the
        // background, played together over 350 ms with deceleration; a null style returns null
        // before any animator is made.
        val contentAnimator = when (animStyle) {
            AnimStyle.RIGHT -> AnimatorHelper.createRightInAnim(contentView)
            AnimStyle.LEFT -> AnimatorHelper.createLeftInAnim(contentView)
            AnimStyle.TOP -> AnimatorHelper.createTopInAnim(contentView)
            AnimStyle.BOTTOM -> AnimatorHelper.createBottomInAnim(contentView)
            AnimStyle.ALPHA -> AnimatorHelper.createAlphaInAnim(contentView)
            else -> null
        } ?: return null
        val backgroundAnimator = AnimatorHelper.createAlphaInAnim(backgroundView)
        val set = AnimatorSet()
        set.playTogether(backgroundAnimator, contentAnimator)
        set.duration = 350
        set.interpolator = DecelerateInterpolator()
        return set
    }

    private fun createHideAnim(): Animator? {
        val contentAnimator = when (animStyle) {
            AnimStyle.RIGHT -> AnimatorHelper.createRightOutAnim(contentView)
            AnimStyle.LEFT -> AnimatorHelper.createLeftOutAnim(contentView)
            AnimStyle.TOP -> AnimatorHelper.createTopOutAnim(contentView)
            AnimStyle.BOTTOM -> AnimatorHelper.createBottomOutAnim(contentView)
            AnimStyle.ALPHA -> AnimatorHelper.createAlphaOutAnim(contentView)
            else -> null
        } ?: return null
        val backgroundAnimator = AnimatorHelper.createAlphaOutAnim(backgroundView)
        val set = AnimatorSet()
        set.playTogether(backgroundAnimator, contentAnimator)
        set.duration = 350
        set.interpolator = DecelerateInterpolator()
        return set
    }

    enum class AnimStyle {
        ALPHA, LEFT, TOP, RIGHT, BOTTOM;

        companion object {
            fun from(value: Int): AnimStyle? {
                // The attribute integers are offset from the enum order: 1 gives ALPHA (ordinal 0)
                // up to 5 for BOTTOM, and 0, the -1 default or any other value gives null.
                return when (value) {
                    1 -> {
                        ALPHA
                    }

                    2 -> {
                        LEFT
                    }

                    3 -> {
                        TOP
                    }

                    4 -> {
                        RIGHT
                    }

                    5 -> {
                        BOTTOM
                    }

                    else -> {
                        null
                    }
                }
            }
        }
    }
}
