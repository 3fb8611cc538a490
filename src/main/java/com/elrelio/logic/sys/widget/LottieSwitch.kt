/*
 * Turns a Lottie animation into a checkable switch, where each state change plays one slice of the
 * animation's progress. The check and uncheck slices come from layout attributes or from the range
 * setters. `setChecked` and `toggle` both go through `toCheck` or `toUncheck`, which set the
 * direction, clamp the progress window and play. `setDuration` changes only the size of `speed`.
 * The play helpers pick the sign of `speed`, so a duration set earlier still holds for either
 * direction.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import com.airbnb.lottie.LottieAnimationView
import com.elrelio.logic.R
import kotlin.math.abs

class LottieSwitch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LottieAnimationView(context, attrs, defStyleAttr), Checkable {

    /**
     * Holds only the last requested state, not whether its animation has finished.
     */
    private var checked = false
    private var checkRange: ClosedFloatingPointRange<Float> = 0.0f..1.0f
    /**
     * A start greater than the end means play backwards. This 1..0 default runs the animation from
     * progress 1 back to 0.
     */
    private var uncheckRange: ClosedFloatingPointRange<Float> = 1.0f..0.0f

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LottieSwitch)

        // Attributes are read by index in the `LottieSwitch` styleable, in this order: check
        // start, check end, uncheck start, uncheck end. Any attribute left out keeps its default
        // bound.
        val checkRangeStart =
            typedArray.getFloat(0, checkRange.start)
        val checkRangeEnd =
            typedArray.getFloat(1, checkRange.endInclusive)
        val uncheckRangeStart =
            typedArray.getFloat(2, uncheckRange.start)
        val uncheckRangeEnd =
            typedArray.getFloat(3, uncheckRange.endInclusive)

        checkRange = checkRangeStart..checkRangeEnd
        uncheckRange = uncheckRangeStart..uncheckRangeEnd

        typedArray.recycle()

        // This goes through `setChecked`, so building the view already starts the uncheck
        // animation.
        isChecked = false
    }

    override fun isChecked() = checked

    override fun toggle() {
        isChecked = !isChecked
    }

    override fun setChecked(checked: Boolean) {
        if (checked) toCheck() else toUncheck()
    }

    /**
     * Scales `speed` so one full pass of the composition lasts `dur` ms. For example, a 600 ms
     * composition with `dur` 300 gives speed 2. A `dur` of zero or less makes the animation jump
     * at once. If `duration` is still 0 (no composition loaded yet), nothing changes.
     */
    fun setDuration(dur: Long) {
        if (dur <= 0) {
            speed = Float.MAX_VALUE
        } else {
            duration.let {
                if (it == 0L) return@let
                speed = it / dur.toFloat()
            }
        }
    }

    override fun getDuration(): Long {
        return super.getDuration()
    }

    fun setCheckRange(range: ClosedFloatingPointRange<Float>) {
        checkRange = range
    }

    fun setUncheckRange(range: ClosedFloatingPointRange<Float>) {
        uncheckRange = range
    }

    private fun toCheck() {
        checked = true
        // If start is at or below the end, play forward from start to end. Otherwise swap the
        // bounds for `setMinAndMaxProgress`, which needs min ≤ max, and play with a negative speed
        // so progress runs from start down to end.
        if (checkRange.start <= checkRange.endInclusive) {
            speed = abs(speed)
            setMinAndMaxProgress(checkRange.start, checkRange.endInclusive)
        } else {
            speed = -abs(speed)
            setMinAndMaxProgress(checkRange.endInclusive, checkRange.start)
        }
        playAnimation()
    }

    private fun toUncheck() {
        checked = false
        if (uncheckRange.start <= uncheckRange.endInclusive) {
            speed = abs(speed)
            setMinAndMaxProgress(uncheckRange.start, uncheckRange.endInclusive)
        } else {
            speed = -abs(speed)
            setMinAndMaxProgress(uncheckRange.endInclusive, uncheckRange.start)
        }
        playAnimation()
    }

}
