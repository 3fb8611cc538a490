/*
 * Shows four numbered steps, each made of an icon, a title, a Lottie loading animation and a
 * markdown text view that can print its text progressively. Callers drive each step with
 * showStepLoading and then showStepContent. Two per-step arrays record the last text given and
 * whether it has finished, so repeated content is skipped and its finish callback is replayed. The
 * Next and QiangFen buttons forward clicks to settable callbacks, and the edit-goal button is
 * restyled and rebound by setStepBtnVisible.
 */
package com.elrelio.logic.module.study.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.airbnb.lottie.LottieAnimationView
import com.fluid.afm.markdown.widget.PrinterMarkDownTextView
import com.fluid.afm.styles.MarkdownStyles
import com.elneren.common.ext.color
import com.elneren.common.ext.drawable
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.sys.ext.setPrintingListener

class QiangFenView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Read at click time by the handler bound in init, so it can be set or replaced after
     * construction; while null, the click does nothing.
     */
    var onNextClick: (() -> Unit)? = null

    var onQiangFenClick: (() -> Unit)? = null

    companion object {
        /**
         * Sizes both state arrays and bounds stepIndex, so it must match the four views in each
         * lazy list.
         */
        const val STEP_COUNT = 4
    }

    /**
     * First touched in init after inflate, so the lookups find the inflated children; NONE skips
     * locking, so access must stay on one thread.
     */
    private val stepIcons by lazy(LazyThreadSafetyMode.NONE) {
        listOf(
            findViewById<ImageView>(R.id.iv_step_1),
            findViewById(R.id.iv_step_2),
            findViewById(R.id.iv_step_3),
            findViewById(R.id.iv_step_4)
        )
    }

    private val stepTitle by lazy(LazyThreadSafetyMode.NONE) {
        listOf(
            findViewById<TextView>(R.id.tv_title_step_1),
            findViewById(R.id.tv_title_step_2),
            findViewById(R.id.tv_title_step_3),
            findViewById(R.id.tv_title_step_4)
        )
    }

    private val stepLotties by lazy(LazyThreadSafetyMode.NONE) {
        listOf(
            findViewById<LottieAnimationView>(R.id.lottie_step_1),
            findViewById(R.id.lottie_step_2),
            findViewById(R.id.lottie_step_3),
            findViewById(R.id.lottie_step_4)
        )
    }

    private val stepTexts by lazy(LazyThreadSafetyMode.NONE) {
        listOf(
            findViewById<PrinterMarkDownTextView>(R.id.tv_step_1),
            findViewById(R.id.tv_step_2),
            findViewById(R.id.tv_step_3),
            findViewById(R.id.tv_step_4)
        )
    }

    /**
     * Last text passed to showStepContent for each step; null means loading or never filled, and
     * showStepLoading uses that to skip clearing an empty view.
     */
    private val renderedTexts = arrayOfNulls<String>(STEP_COUNT)
    /**
     * Set only by markStepFinished and reset whenever a step is reloaded or given new text.
     */
    private val finishedSteps = BooleanArray(STEP_COUNT)

    // Keeps the content scrolled to the bottom while step texts grow
    private val listener = PrinterMarkDownTextView.SizeChangedListener { _, _ ->
        findViewById<NestedScrollView>(R.id.sv_qiang_fen_content).apply {
            // Posting waits until the pending layout pass, so the scroll uses the grown content
            // height.
            post {
                fullScroll(FOCUS_DOWN)
            }
        }

    }

    init {
        // Must run before the lazy lists are first read below, or their lookups would happen
        // before the children exist.
        inflate(context, R.layout.layout_qiang_fen, this)
        stepTexts.forEach {
            it.init(MarkdownStyles.getDefaultStyles(), null)
            it.setSizeChangedListener(listener)
        }

        findViewById<TextView>(R.id.tv_qiang_fen_next).click {
            onNextClick?.invoke()
        }
        findViewById<TextView>(R.id.tv_qiang_fen).click {
            onQiangFenClick?.invoke()
        }
    }

    /**
     * Takes a 1-based step; stepIndex turns values outside 1..4 into null, and the call is then
     * ignored.
     */
    fun showStepLoading(step: Int) {
        val index = stepIndex(step) ?: return
        if (renderedTexts[index] != null) {
            stepTexts[index].apply {
                // The listener is removed before stopping, so the interrupted print cannot mark
                // the step finished or call the old onFinish.
                setPrintingListener(onPrintStop = null)
                if (isStarted()) {
                    stopPrinting(null)
                }
                setMarkdownText("")
            }
        }
        renderedTexts[index] = null
        finishedSteps[index] = false
        stepIcons[index].setImageResource(R.drawable.ic_qiang_fen_step_not_finish)
        stepTitle[index].setTextColor(context.color(R.color.mba_primary_text_color))
        stepLotties[index].visibility = VISIBLE
    }

    /**
     * Replaces a step's text, either printed progressively (isFlow) or set at once; onFinish runs
     * when the text is fully shown.
     */
    fun showStepContent(step: Int, text: String, isFlow: Boolean, onFinish: (() -> Unit)? = null) {
        val index = stepIndex(step) ?: return
        // If the same text arrives twice, nothing is redrawn. If it has already finished, onFinish
        // runs now; if it is still printing, this onFinish is dropped and only the earlier one
        // fires.
        if (renderedTexts[index] == text) {
            if (finishedSteps[index] && onFinish != null) {
                onFinish()
            }
            return
        }
        renderedTexts[index] = text
        finishedSteps[index] = false
        stepLotties[index].visibility = GONE
        stepTitle[index].setTextColor(context.color(R.color.mba_primary_text_color))
        stepTexts[index].apply {
            setPrintingListener(onPrintStop = null)
            if (isStarted()) {
                stopPrinting(null)
            }

            if (isFlow) {
                setPrintingListener(onPrintStop = {
                    if (!finishedSteps[index]) {
                        markStepFinished(index)
                        onFinish?.invoke()
                    }
                })
                startPrinting(text)
            } else {
                setMarkdownText(text)
                markStepFinished(index)
                onFinish?.invoke()
            }
        }
    }

    /**
     * The edit-goal button's style and label depend on showNextBtn. The Next button becomes
     * INVISIBLE rather than GONE, so the row keeps its layout.
     */
    fun setStepBtnVisible(
        visible: Boolean, showNextBtn: Boolean, editGoalUrl: (() -> Unit)? = null
    ) {
        findViewById<LinearLayout>(R.id.ll_step_btn).visibility = if (visible) VISIBLE else GONE
        findViewById<TextView>(R.id.tv_qiang_fen_next).visibility =
            if (showNextBtn) VISIBLE else INVISIBLE

        findViewById<TextView>(R.id.tv_qiang_fen_edit_goal).apply {
            if (showNextBtn) {
                background = context.drawable(R.drawable.shape_qiangfen_edit_goal)
                setTextColor(Color.parseColor("#4537BD"))
                text = "修改目标分数"
            } else {
                background = context.drawable(R.drawable.shape_qiangfen_next)
                setTextColor(Color.WHITE)
                text = "去设置"
            }
        }

        // Bound again on every call with the latest editGoalUrl; when that is null, the click does
        // nothing.
        findViewById<TextView>(R.id.tv_qiang_fen_edit_goal).click {
            editGoalUrl?.invoke()
        }
    }

    fun setQiangFenEnable(enable: Boolean) {
        findViewById<TextView>(R.id.tv_qiang_fen).isEnabled = enable
    }

    private fun markStepFinished(index: Int) {
        finishedSteps[index] = true
        stepIcons[index].setImageResource(R.drawable.ic_qiang_fen_step_finish)
        stepTitle[index].setTextColor(context.color(R.color.mba_primary_text_color))
    }

    /**
     * Converts a 1-based step to an array index, for example step 1 to 0 and step 4 to 3; step 0
     * gives -1 and step 5 gives 4, and both return null.
     */
    private fun stepIndex(step: Int): Int? {
        val index = step - 1
        return if (index !in 0 until STEP_COUNT) null else index
    }
}
