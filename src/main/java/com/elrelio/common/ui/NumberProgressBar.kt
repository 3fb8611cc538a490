/*
 * Draws a horizontal bar with a rounded background, a progress fill over it and an optional text
 * label that follows the fill's right edge. Both colours, text size, padding, radius, the starting
 * fraction, the label and the animation duration come from XML attributes, with resource defaults.
 * setProgressFraction stores the target fraction and either moves the drawn fraction there at once
 * or animates it there. onDraw always paints in the order background, fill, then text, so the
 * label sits on top. All three passes share one Paint and each sets its colour before drawing.
 */
package com.elrelio.common.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import kotlin.math.max
import kotlin.math.min

@Suppress("unused")
class NumberProgressBar : View {

    /**
     * The running animation, if any. It is cleared in onAnimationEnd, which Android also calls
     * after cancel().
     */
    private var animator: ValueAnimator? = null
    private var progressIsRound = true

    /**
     * Shared by all three draw passes. Text size and anti-aliasing are set once in the
     * constructor.
     */
    private val paint = Paint()
    /**
     * textBounds and fontMetrics are filled again on every drawText call rather than being
     * allocated for each frame.
     */
    private val textBounds = Rect()
    private val fontMetrics = Paint.FontMetrics()

    @ColorInt
    private var colorBackground = 0

    @ColorInt
    private var colorProgress = 0

    @ColorInt
    private var textColorOnBackground = 0

    @ColorInt
    private var textColorOnProgress = 0

    private var textSize = 0f

    private var textPadding = 0f

    private var roundRadius = 0f

    /**
     * The target fraction. setProgressFraction clamps it to 0..1, but the XML value read here is
     * stored unclamped.
     */
    private var progressFraction = 0f

    private var progressText: String? = null

    private var animDuration = 0

    /**
     * The fraction actually drawn. During an animation it moves from the old target to the new
     * one, and otherwise it equals progressFraction.
     */
    private var progressFractionAnimated = 0f

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        context.obtainStyledAttributes(attrs, R.styleable.NumberProgressBar).apply {
            colorBackground = getColor(
                R.styleable.NumberProgressBar_npb_backgroundColor,
                ContextCompat.getColor(context, R.color.colorGrayPositive)
            )
            colorProgress = getColor(
                R.styleable.NumberProgressBar_npb_progressColor,
                ContextCompat.getColor(context, R.color.colorTheme)
            )
            textColorOnBackground = getColor(
                R.styleable.NumberProgressBar_npb_textColorOnBackground,
                ContextCompat.getColor(context, R.color.colorLabelBlack)
            )
            textColorOnProgress = getColor(
                R.styleable.NumberProgressBar_npb_textColorOnProgress,
                ContextCompat.getColor(context, R.color.colorWhite)
            )
            textSize = getDimension(
                R.styleable.NumberProgressBar_npb_textSize,
                context.resources.getDimension(R.dimen.textSizeSmall)
            )
            textPadding = getDimension(R.styleable.NumberProgressBar_npb_textPadding, 0f)
            roundRadius = getDimension(R.styleable.NumberProgressBar_npb_roundRadius, 0f)
            // Base and parent base are 1, so an XML value of "50%" or 0.5 both give 0.5.
            progressFraction = getFraction(R.styleable.NumberProgressBar_npb_progressFraction, 1, 1, 0f)
            progressText = getString(R.styleable.NumberProgressBar_npb_progressText)
            animDuration = getInteger(R.styleable.NumberProgressBar_npb_animDuration, 300)
            progressIsRound = getBoolean(R.styleable.NumberProgressBar_npb_progressIsRound, true)
        }.recycle()
        paint.textSize = textSize
        paint.isAntiAlias = true
        // Start with no animation pending: the drawn value equals the XML target.
        progressFractionAnimated = progressFraction
    }

    override fun onDetachedFromWindow() {
        // Stops the animator so it no longer calls invalidate() on a detached view.
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    fun setProgressText(text: String?) {
        progressText = text
        invalidate()
    }

    fun setProgressFraction(fraction: Float, anim: Boolean = false) {
        // Cancelling a running animator fires its onAnimationEnd, which snaps the drawn value to
        // the old target. fractionOld therefore matches what is on screen when the new animation
        // starts.
        animator?.cancel()
        animator = null
        val fractionOld = progressFraction
        // Out-of-range input is clamped, e.g. 1.4 becomes 1 and -0.2 becomes 0.
        progressFraction = max(0f, min(fraction, 1f))
        if (anim) {
            // Sets the starting value now so that a draw before the first animation frame does not
            // show the new target early.
            progressFractionAnimated = fractionOld
            val animator = ValueAnimator.ofFloat(fractionOld, progressFraction)
            animator.duration = animDuration.toLong()
            animator.addUpdateListener {
                progressFractionAnimated = it.animatedValue as Float
                invalidate()
            }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
                // Also runs after a cancel, so an interrupted animation always ends drawn at the
                // current target.
                override fun onAnimationEnd(animation: Animator) {
                    this@NumberProgressBar.animator = null
                    progressFractionAnimated = progressFraction
                    invalidate()
                }
            })
            animator.start()
            this.animator = animator
        } else {
            progressFractionAnimated = progressFraction
            invalidate()
        }
    }

    /**
     * The order matters: the fill covers the background and the text is painted over both.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawBackground(canvas)
        drawProgress(canvas)
        drawText(canvas)
    }

    private fun drawText(canvas: Canvas) {
        val text = progressText
        // A null, empty or whitespace-only label draws nothing.
        if (text.isNullOrBlank()) {
            return
        }
        // Clamped again because progressFraction read from XML may lie outside 0..1.
        val progressFractionAnimated = max(0f, min(progressFractionAnimated, 1f))
        val width = width - paddingLeft - paddingRight
        val height = height - paddingTop - paddingBottom
        val top = paddingTop.toFloat()
        val start = paddingLeft.toFloat()
        val end = paddingLeft + width * progressFractionAnimated
        paint.getTextBounds(text, 0, text.length, textBounds)
        paint.getFontMetrics(fontMetrics)
        val textWidth = textBounds.width().toFloat()
        // fontMetrics.top is negative and bottom is positive, so subtracting their midpoint from
        // the content's vertical centre gives a baseline that centres the glyph box.
        val textCenterY = top + height * 0.5F - (fontMetrics.top + fontMetrics.bottom) * 0.5F
        // The label goes inside the fill only if the fill is wider than the text plus padding on
        // both sides. Example: content width 200 at fraction 0.5 gives a fill of 100; text 30 wide
        // with padding 8 needs 46, so the text is drawn at end - 38 in textColorOnProgress. At a
        // fraction of 0.1 the fill is only 20 wide, so the text is drawn at end + 8 in
        // textColorOnBackground.
        if (end - start > textPadding * 2 + textWidth) {
            paint.color = textColorOnProgress
            canvas.drawText(text, end - textWidth - textPadding, textCenterY, paint)
        } else {
            paint.color = textColorOnBackground
            canvas.drawText(text, end + textPadding, textCenterY, paint)
        }
    }

    private fun drawProgress(canvas: Canvas) {
        // At zero the fill is skipped entirely, even in round mode.
        val progressFractionAnimated = max(0f, min(progressFractionAnimated, 1f))
        if (progressFractionAnimated == 0F) {
            return
        }
        val width = width - paddingLeft - paddingRight
        val height = height - paddingTop - paddingBottom
        paint.color = colorProgress
        // The radius is capped by the content's smaller side.
        val radius = min(roundRadius, min(width, height).toFloat())
        // In round mode the fill is at least twice the radius wide, so a tiny fraction still shows
        // a full pill. Example: radius 10, width 300, fraction 0.01 gives 3 px, which is widened
        // to 20.
        if (progressIsRound) {
            canvas.drawRoundRect(
                paddingLeft.toFloat(),
                paddingTop.toFloat(),
                paddingLeft + max(width * progressFractionAnimated, radius * 2),
                this.height.toFloat() - paddingBottom,
                radius,
                radius,
                paint
            )
        } else {
            // In square-ended mode a full-width rounded rect is clipped to the fill width. The
            // left corners stay round and the right edge is cut straight.
            canvas.save()
            canvas.clipRect(
                paddingLeft.toFloat(),
                paddingTop.toFloat(),
                paddingLeft + width * progressFractionAnimated,
                this.height.toFloat() - paddingBottom
            )
            canvas.drawRoundRect(
                paddingLeft.toFloat(),
                paddingTop.toFloat(),
                this.width.toFloat() - paddingRight,
                this.height.toFloat() - paddingBottom,
                radius,
                radius,
                paint
            )
            canvas.restore()
        }
    }

    /**
     * Fills the whole padded content area with the same capped radius that the fill uses.
     */
    private fun drawBackground(canvas: Canvas) {
        val width = width - paddingLeft - paddingRight
        val height = height - paddingTop - paddingBottom
        val radius = min(roundRadius, min(width, height).toFloat())
        paint.color = colorBackground
        canvas.drawRoundRect(
            paddingLeft.toFloat(),
            paddingTop.toFloat(),
            this.width.toFloat() - paddingRight,
            this.height.toFloat() - paddingBottom,
            radius,
            radius,
            paint
        )
    }
}
