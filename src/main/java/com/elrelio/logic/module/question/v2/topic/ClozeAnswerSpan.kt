/*
 * Draws one cloze blank's answer in place of its text range as a rounded box, and reports taps on
 * it. The colors depend on this span's own flags and on state read from the `ClozeQuesText` that
 * made it (the selected position and the interaction and no-answer switches), so changing that
 * view's state affects each of its spans at its next draw. A selected span gets a filled
 * theme-colored box with white text. Other spans get a white box with a 1dp border. In analysis, when both switches are
 * on, the border and text use the right color if `isAnswer` and `isRightSign` are both true, and
 * the error color otherwise. `onClick` hands the answer and its index to the callback.
 */
package com.elrelio.logic.module.question.v2.topic

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import com.elneren.common.Utils
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.dpFloat
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.model.MakeQuesMode

class ClozeAnswerSpan(
    /**答案*/
    var answer: String,
    /**是否为解析页面*/
    var isAnalyze: Boolean,
    /**当前位置*/
    private val currentIndex: Int,
    /**所在的填空视图*/
    private val clozeText: ClozeQuesText,
    /**是否作答正确*/
    var isAnswer: Boolean,
    /**是否展示对错*/
    var isRightSign: Boolean,
    private val onAnswerClick: (answer: String, answerIndex: Int) -> Unit
) : ReplacementSpan() {

    private val bgPaint = Paint().apply {
        style = Paint.Style.FILL
    }

    private val borderPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 1.dpFloat
    }

    private val textPaint = Paint().apply {
        style = Paint.Style.FILL
    }

    private val borderBgPaint = Paint().apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }

    private val context = Utils.app

    /**
     * A span counts as selected only when its view's answer position equals its own index and
     * interaction is enabled.
     */
    private fun isSelected(): Boolean {
        return clozeText.answerPosition == currentIndex && enableInteraction
    }

    /**
     * Sets the color of the box fill or border; selection does not change it.
     */
    private fun style(paint: Paint): Paint {
        when {
            isAnalyze && enableInteraction && enableNoAnswer -> {
                if (isAnswer && isRightSign)
                    paint.color = context.color(R.color.ques_answer_right_num)
                else paint.color = context.color(R.color.ques_answer_error_num)
            }
            else -> {
                paint.color = context.color(R.color.colorTheme)
            }
        }
        return paint
    }

    /**文字画笔颜色*/
    private fun tvStyle(paint: Paint): Paint {
        when {
            //选中
            isSelected() -> {
                // Selection comes first, so a selected span always has white text, even in
                // analysis.
                paint.color = context.color(R.color.colorWhite)
            }
            isAnalyze && enableInteraction && enableNoAnswer -> {
                if (isAnswer && isRightSign)
                    paint.color = context.color(R.color.ques_answer_right_num)
                else paint.color = context.color(R.color.ques_answer_error_num)
            }
            else -> {
                paint.color = context.color(R.color.colorTheme)
            }
        }
        return paint
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fontMetrics: Paint.FontMetricsInt?
    ): Int {
        // The width is the answer's measured text width, truncated to an int; the font metrics are
        // left unchanged, so line height comes from the paint.
        return paint.measureText(answer).toInt()
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val dp = 2.dp

        // The box starts 1dp right of `x`, is as wide as the answer text, and runs from 2dp above
        // the line top to 5dp above the line bottom.
        val f = RectF()
        f.left = x + 1.dp
        f.right = f.left + paint.measureText(answer)
        f.top = top - dp.toFloat()
        f.bottom = bottom.toFloat() - 5.dp

        if (isSelected()) {
            //绘制内容
            canvas.drawRoundRect(f, 4.dpFloat, 4.dpFloat, style(bgPaint))
            text?.let {
                // The host paint is recolored by `tvStyle` and the answer is drawn at `x` on the
                // baseline `y`; the text range itself is only checked for null.
                canvas.drawText(answer, x, y.toFloat(), tvStyle(paint))
            }
        } else {
            //绘制底色
            canvas.drawRoundRect(f, 4.dpFloat, 4.dpFloat, borderBgPaint)
            canvas.drawRoundRect(f, 4.dpFloat, 4.dpFloat, style(borderPaint))
            text?.let {
                //绘制内容
                canvas.drawText(answer, x, y.toFloat(), tvStyle(paint))
            }
        }
    }

    /**
     * Read live on every call, never cached.
     */
    private val enableInteraction: Boolean
        get() = clozeText.enableInteraction

    private val makeQuesMode: MakeQuesMode
        get() = clozeText.makeQuesMode

    private val enableNoAnswer: Boolean
        get() = clozeText.enableNoAnswer

    /**
     * Called by the gesture trigger when a tap ends on this span.
     */
    fun onClick() {
        onAnswerClick.invoke(answer, currentIndex)
    }
}
