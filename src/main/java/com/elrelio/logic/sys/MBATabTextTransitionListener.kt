/*
 * Drives the look of a tab's text as the indicator reports how selected it is, from 0 for
 * unselected to 1 for selected. onTransition finds the TextView, clamps the fraction, then applies
 * colour, a fixed text size, view scale and bold in that order, and finally passes the raw
 * fraction to an optional callback. Colour comes either from a 100-step ColorGradient or, when a
 * multi-colour gradient is set, from a LinearGradient shader whose stops are blended from
 * normalColor. Scale and shader need the view's measured size, so while it is zero they are stored
 * and applied in a one-time pre-draw callback. All setters return the listener so calls can be
 * chained.
 */
package com.elrelio.logic.sys

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.core.view.doOnPreDraw
import com.elneren.common.Utils
import com.elrelio.logic.R
import com.shizhefei.view.indicator.Indicator
import com.shizhefei.view.utils.ColorGradient
import java.util.WeakHashMap

/**
 * Tab 文字过渡：
 * - 未设置渐变时，随选中比例用 ColorGradient 从 normalColor 过渡到 selectColor
 * - 设置了多色渐变时，用 Shader 做线性渐变，各颜色随选中比例从 normalColor 过渡
 * - 字号按比例缩放，字重在选中比例 >= 0.6 / <= 0.4 时切换
 */
class MBATabTextTransitionListener(
    private var normalColor: Int = Utils.getApp().resources.getColor(R.color.colorTextBlack),
    private var selectColor: Int = Utils.getApp().resources.getColor(R.color.colorTextPrimary),
    private var normalSize: Float = Utils.getApp().resources.getDimension(R.dimen.textSizeBig),
    private var selectSize: Float = Utils.getApp().resources.getDimension(R.dimen.textSizeBig),
    private var scalePivotX: Float = 0.5f,
    private var scalePivotY: Float = 0.5f,
    private var normalIsBold: Boolean = false,
    private var selectIsBold: Boolean = true,
    private var textId: Int? = null
) : Indicator.OnTransitionListener {

    /**
     * Direction the gradient runs across the view's bounds; createGradient turns each value into
     * start and end points.
     */
    enum class GradientOrientation {
        LEFT_TO_RIGHT,
        TOP_TO_BOTTOM,
        TL_TO_BR,
        TR_TO_BL,
    }

    /**
     * Built from the constructor colours with 100 steps, so a fraction is turned into an index by
     * multiplying by 100; setColor rebuilds it so a colour change reaches the single-colour path.
     */
    private var colorGradient = ColorGradient(normalColor, selectColor, 100)
    /**
     * Non-null with at least two colours switches applyTextColor to the shader path; positions
     * stay null for an even spread.
     */
    private var gradientColors: IntArray? = null
    private var gradientPositions: FloatArray? = null

    private var gradientOrientation = GradientOrientation.LEFT_TO_RIGHT


    private var onTransition: ((View, Int, Float) -> Unit)? = null

    /**
     * Latest scale waiting for each TextView that had no size yet; weak keys mean a view that is
     * no longer used is not held here, and an entry's presence marks that a pre-draw callback is
     * already registered for it.
     */
    internal val pendingScales = WeakHashMap<TextView, Float>()

    /**
     * Newest blended colours waiting for each TextView that had no size yet; as with
     * pendingScales, an entry's presence marks that a pre-draw callback is already registered.
     */
    private val pendingGradients = WeakHashMap<TextView, IntArray>()

    @MainThread
    override fun onTransition(view: View, position: Int, selectPercent: Float) {
        // Looks up the child by textId when set, falling back to the view itself when it is a
        // TextView; if neither gives one, only the callback runs.
        val textView = textId?.let { view.findViewById<TextView>(it) } ?: view as? TextView
        if (textView != null) {
            // Clamped so colour index, scale and bold never go past their ends; the callback below
            // still gets the raw value.
            val clampedPercent = selectPercent.coerceIn(0f, 1f)
            applyTextColor(textView, clampedPercent)
            // Text size is always reset to normalSize; the selected size is reached only through
            // the view scale, so the measured text stays at normalSize.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalSize)
            applyScale(textView, clampedPercent)
            applyBold(textView, clampedPercent)
        }
        onTransition?.invoke(view, position, selectPercent)
    }

    @MainThread
    private fun applyScale(textView: TextView, selectPercent: Float) {
        // Guards the division below; setTextSize rejects this value, but the constructor default
        // is not checked.
        if (normalSize <= 0f) return
        // Linear in the fraction: with normalSize 40, selectSize 50 and 0.5 selected, the target
        // is 45 and the scale 45 / 40 = 1.125.
        val targetSize = normalSize + (selectSize - normalSize) * selectPercent
        val scale = targetSize / normalSize

        // Either dimension above zero counts as laid out here, unlike the gradient path, which
        // needs both; a measured view clears any pending entry, so a queued pre-draw callback
        // finds nothing and returns.
        val hasSize = textView.width > 0 || textView.height > 0
        if (hasSize) {
            pendingScales.remove(textView)
            applyScaleNow(textView, scale)
            return
        }

        // Only the first pending scale for a view registers a pre-draw callback; later calls just
        // overwrite the stored value, and the callback applies whichever value is newest.
        val previous = pendingScales.put(textView, scale)
        if (previous == null) {
            textView.doOnPreDraw {
                val pending = pendingScales.remove(textView) ?: return@doOnPreDraw
                applyScaleNow(textView, pending)
            }
        }
    }

    @MainThread
    internal fun applyScaleNow(textView: TextView, scale: Float) {
        // The pivot is a fraction of the current size, so 0.5/0.5 scales about the centre and 0/0
        // about the top-left; it is recomputed on every call because width and height may have
        // changed.
        textView.pivotX = textView.width * scalePivotX
        textView.pivotY = textView.height * scalePivotY
        textView.scaleX = scale
        textView.scaleY = scale
    }

    @MainThread
    private fun applyBold(textView: TextView, selectPercent: Float) {
        // Between 0.4 and 0.6 the method returns without change, so the weight keeps whatever it
        // was last set to and does not flip back and forth while the fraction hovers near the
        // middle.
        val nextBold = when {
            selectPercent >= 0.6f -> selectIsBold
            selectPercent <= 0.4f -> normalIsBold
            else -> return
        }

        // The last applied weight is kept as a view tag so the paint is only touched when the
        // weight changes; with no tag yet, either boolean differs from null and is applied.
        val lastBold = textView.getTag(R.id.tag_bold_state) as? Boolean
        if (lastBold != nextBold) {
            textView.setTag(R.id.tag_bold_state, nextBold)
            textView.paint.isFakeBoldText = nextBold
        }
    }

    @MainThread
    private fun applyTextColor(textView: TextView, clampedPercent: Float) {
        val gColors = gradientColors
        if (gColors != null && gColors.size >= 2) {
            // Near zero the shader is removed and the plain normal colour shown, and the pending
            // gradient fields are reset.
            if (clampedPercent <= 0.001f) {
                textView.paint.shader = null
                textView.setTextColor(normalColor)
                textView.invalidate()
                pendingGradients.remove(textView)
                return
            }
            // Each stop moves from normalColor towards its own gradient colour by the same
            // fraction, so at 1 the shader shows the configured gradient unchanged.
            val blended = IntArray(gColors.size) { i ->
                interpolateColor(normalColor, gColors[i], clampedPercent)
            }
            scheduleGradientShader(textView, blended)
        } else {
            // Single-colour path: the shader is cleared because a leftover shader would override
            // the text colour; 0.37 selected becomes index 37 of the 100-step ColorGradient.
            textView.paint.shader = null
            textView.setTextColor(colorGradient.getColor((clampedPercent * 100).toInt()))
            pendingGradients.remove(textView)
        }
    }

    /**
     * Blends each ARGB channel linearly and truncates to Int: red from 0 to 200 gives 100 at 0.5
     * and 50 at 0.25.
     */
    private fun interpolateColor(from: Int, to: Int, fraction: Float): Int {
        val a = (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction).toInt()
        val r = (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction).toInt()
        val g = (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction).toInt()
        val b = (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction).toInt()
        return Color.argb(a, r, g, b)
    }

    @MainThread
    private fun scheduleGradientShader(textView: TextView, colors: IntArray) {
        // Both dimensions must be positive here, since a zero width or height would give the
        // gradient a zero-length axis in some orientations.
        val hasSize = textView.width > 0 && textView.height > 0
        if (hasSize) {
            pendingGradients.remove(textView)
            textView.paint.shader = createGradient(colors, textView.width.toFloat(), textView.height.toFloat())
            textView.invalidate()
            return
        }
        // Unmeasured: store the newest colours and queue one pre-draw callback; repeated calls
        // before the next draw only replace the stored colours.
        val previous = pendingGradients.put(textView, colors)
        if (previous != null) return
        textView.doOnPreDraw {
            // Uses the newest stored colours for this view, and does nothing if they were cleared
            // in the meantime.
            val pending = pendingGradients.remove(textView) ?: return@doOnPreDraw
            textView.paint.shader = createGradient(pending, textView.width.toFloat(), textView.height.toFloat())
            textView.invalidate()
        }
    }

    internal fun createGradient(
        colors: IntArray,
        width: Float,
        height: Float
    ): LinearGradient {
        // Coordinates are in the view's pixel space from its top-left; CLAMP repeats the end
        // colours beyond the axis, null positions spread the colours evenly, and non-null
        // positions must match the colour count.
        return when (gradientOrientation) {
            GradientOrientation.LEFT_TO_RIGHT -> {
                LinearGradient(
                    0f, 0f, width, 0f,
                    colors, gradientPositions, Shader.TileMode.CLAMP
                )
            }

            GradientOrientation.TOP_TO_BOTTOM -> {
                LinearGradient(
                    0f, 0f, 0f, height,
                    colors, gradientPositions, Shader.TileMode.CLAMP
                )
            }

            GradientOrientation.TL_TO_BR -> {
                LinearGradient(
                    0f, 0f, width, height,
                    colors, gradientPositions, Shader.TileMode.CLAMP
                )
            }

            // Starts at the top-right corner and ends at the bottom-left.
            GradientOrientation.TR_TO_BL -> {
                LinearGradient(
                    width, 0f, 0f, height,
                    colors, gradientPositions, Shader.TileMode.CLAMP
                )
            }
        }
    }

    /**
     * 设置选中/未选中字重。
     * @param selectIsBold 选中状态是否加粗，默认 true
     * @param normalIsBold 未选中状态是否加粗，默认 false
     */
    fun setTextBold(selectIsBold: Boolean = true, normalIsBold: Boolean = false): MBATabTextTransitionListener {
        this.normalIsBold = normalIsBold
        this.selectIsBold = selectIsBold
        return this
    }

    fun setScalePivot(scalePivotX: Float, scalePivotY: Float): MBATabTextTransitionListener {
        this.scalePivotX = scalePivotX
        this.scalePivotY = scalePivotY
        return this
    }

    fun setTextSize(selectSize: Float, normalSize: Float): MBATabTextTransitionListener {
        // normalSize is the divisor in applyScale, so it must be positive; selectSize is not
        // checked.
        require(normalSize > 0f) { "normalSize must be positive" }
        this.normalSize = normalSize
        this.selectSize = selectSize
        return this
    }

    fun setColor(selectColor: Int, normalColor: Int): MBATabTextTransitionListener {
        this.normalColor = normalColor
        this.selectColor = selectColor
        // Rebuilt so the single-colour path picks up the new pair; an active gradient also uses
        // the new normalColor as its starting point.
        this.colorGradient = ColorGradient(normalColor, selectColor, 100)
        return this
    }

    /**
     * 选中状态渐变色文本。颜色按 [orientation] 方向分布（或 positions 指定）；
     * 渐变会随选中比例从“未选中色”过渡到“选中渐变”。
     *
     * @param colors 至少 2 个颜色
     * @param positions 可选，0f~1f 的位置；null 表示均匀分布
     */
    fun setSelectGradient(
        colors: IntArray,
        positions: FloatArray? = null,
        orientation: GradientOrientation = GradientOrientation.LEFT_TO_RIGHT,
    ): MBATabTextTransitionListener {
        require(colors.size >= 2) { "渐变至少需要 2 个颜色" }
        this.gradientColors = colors
        this.gradientPositions = positions
        this.gradientOrientation = orientation
        return this
    }

    /** 关闭选中渐变，恢复为 ColorGradient 单色渐变。 */
    fun clearSelectGradient(): MBATabTextTransitionListener {
        // With gradientColors null, the next transition takes the single-colour path and removes
        // any shader from the paint.
        this.gradientColors = null
        this.gradientPositions = null
        pendingGradients.clear()
        return this
    }

    /**
     * 设置滑动过程的回调，可用于更新外部状态或额外视图。
     */
    fun onTransition(onTransition: (View, Int, Float) -> Unit): MBATabTextTransitionListener {
        // Replaces any earlier callback; it runs after the text updates, even when no TextView was
        // found.
        this.onTransition = onTransition
        return this
    }
}
