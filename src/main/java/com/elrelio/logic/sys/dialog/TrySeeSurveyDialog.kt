/*
 * A bottom dialog that steps the user through a list of survey questions, each with a forward and
 * a reverse answer shown as either text or an image. setData loads the questions and resets
 * progress, and onAppear then draws the current question through setup. Each answer click either
 * moves setupNum on, switches to a feedback screen, reports to the callback set by addCallBack, or
 * dismisses. setData should run before the dialog appears, since setup reads both the list and the
 * index.
 */
package com.elrelio.logic.sys.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.elneren.common.ext.color
import com.elneren.common.ext.gone
import com.elneren.common.ext.invisible
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.TrySeeSurveyQues

class TrySeeSurveyDialog(context: Context) : BottomDialogLayer(context) {
    /**
     * Receives false when the forward answer is tapped on the last question, and true when it is
     * tapped on the feedback screen; nothing is reported while it is unset.
     */
    private var onCallBack: ((Boolean) -> Unit)? = null
    private val tvQuestion by lazy { requireView<TextView>(R.id.tv_question) }
    private val layoutAnswerForward by lazy { requireView<RelativeLayout>(R.id.layout_answer_forward) }
    private val layoutAnswerReverse by lazy { requireView<RelativeLayout>(R.id.layout_answer_reverse) }
    private val tvAnswerForward by lazy { requireView<TextView>(R.id.tv_answer_forward) }
    private val tvAnswerReverse by lazy { requireView<TextView>(R.id.tv_answer_reverse) }
    private val ivAnswerForward by lazy { requireView<ImageView>(R.id.iv_answer_forward) }
    private val ivAnswerReverse by lazy { requireView<ImageView>(R.id.iv_answer_reverse) }
    private val tvJumpTips by lazy { requireView<TextView>(R.id.tv_jump_tips) }
    private val trySeeSurveyQues = ArrayList<TrySeeSurveyQues>()

    /**
     * 当前问题在问题列表中的下标
     *
     */
    private var setupNum = 0
    /**
     * Once set it stays true until setData runs again, so setup keeps drawing the feedback screen
     * and clicks no longer advance.
     */
    private var isFeedback = false
    private var feedbackText = ""

    /**
     * 弹窗显示时的时间
     *
     */
    private var cSystemTimeMillis = 0L

    override fun getLayoutId() = R.layout.dialog_try_see_survey

    override fun initView() {
        // Outside taps never close the dialog, and canSwipeDismiss also blocks swipes, so only the
        // close icon and the answer handlers dismiss it.
        cancelableOnTouchOutside(false)
        requireView<ImageView>(com.misalix.router.R.id.iv_close).click {
            dismiss()
        }
        layoutAnswerForward.click {
            clickAnswerForward()
        }
        layoutAnswerReverse.click {
            clickAnswerReverse()
        }
    }

    private fun setup() {
        if (isFeedback) {
            // An empty feedback text falls back to the string resource.
            tvQuestion.text = (feedbackText.takeIf { it.isNotEmpty() } ?: tvQuestion.context.getString(R.string.course_discontent_feedback))
            tvAnswerForward.text = tvAnswerForward.context.getString(R.string.add_wechat_service)
            tvAnswerReverse.text = tvAnswerReverse.context.getString(R.string.com_cancel)
            // The feedback screen replaces the selector backgrounds and colors with fixed ones,
            // and the question branch restores them. The same views are reused on every setup
            // call.
            layoutAnswerForward.setBackgroundResource(R.drawable.shape_blue_round_corner)
            layoutAnswerReverse.setBackgroundResource(R.drawable.shape_try_see_survey_normal)
            tvAnswerForward.setTextColor(tvAnswerForward.context.color(R.color.colorWhite))
            tvJumpTips.text = tvJumpTips.context.getString(R.string.try_see_survey_dialog_jump_wechat)
            tvJumpTips.visible()
            goneIvAnswerForward()
            goneIvAnswerReverse()
        } else {
            // On an empty list or an index past the end, the views are left as they were.
            if (setupNum >= trySeeSurveyQues.size) return
            val ques = trySeeSurveyQues[setupNum]
            tvJumpTips.invisible()
            layoutAnswerForward.setBackgroundResource(R.drawable.selector_try_see_survey)
            layoutAnswerReverse.setBackgroundResource(R.drawable.selector_try_see_survey)
            tvAnswerForward.setTextColor(ContextCompat.getColorStateList(tvAnswerForward.context, R.color.selector_black_blue_text_color))
            tvAnswerReverse.setTextColor(ContextCompat.getColorStateList(tvAnswerReverse.context, R.color.selector_black_blue_text_color))
            tvQuestion.text = ques.quesText
            // answerIntention 1 fills the forward slot and 2 fills the reverse slot, while
            // answerType 1 shows text and 2 loads an image. Any other value leaves the slot
            // unchanged, and if two answers share an intention, the later one wins.
            for (answer in ques.trySeeAnswerVoList) {
                if (answer.answerIntention == 1) {
                    if (answer.answerType == 1) {
                        goneIvAnswerForward()
                        tvAnswerForward.text = answer.answerText
                    }
                    if (answer.answerType == 2) {
                        goneTvAnswerForward()
                        ivAnswerForward.loadImage(answer.answerImg)
                    }
                }
                if (answer.answerIntention == 2) {
                    if (answer.answerType == 1) {
                        goneIvAnswerReverse()
                        tvAnswerReverse.text = answer.answerText
                    }
                    if (answer.answerType == 2) {
                        goneTvAnswerReverse()
                        ivAnswerReverse.loadImage(answer.answerImg)
                    }
                }
            }
        }
    }

    /**
     * Each helper hides the view in its name and shows the other view of that slot's pair.
     */
    private fun goneTvAnswerForward() {
        tvAnswerForward.gone()
        ivAnswerForward.visible()
    }

    private fun goneTvAnswerReverse() {
        tvAnswerReverse.gone()
        ivAnswerReverse.visible()
    }

    private fun goneIvAnswerForward() {
        tvAnswerForward.visible()
        ivAnswerForward.gone()
    }

    private fun goneIvAnswerReverse() {
        tvAnswerReverse.visible()
        ivAnswerReverse.gone()
    }

    override fun onAppear() {
        super.onAppear()
        cSystemTimeMillis = System.currentTimeMillis()
        setup()
    }

    private fun clickAnswerForward() {
        if (isFeedback) {
            onCallBack?.invoke(true)
            return
        }
        // With three questions, forward taps on indexes 0 and 1 advance. On index 2 the callback
        // gets false and the dialog stays open.
        if (setupNum == trySeeSurveyQues.size - 1) {
            onCallBack?.invoke(false)
            return
        }
        ++setupNum
        setup()
    }

    private fun clickAnswerReverse() {
        if (isFeedback) {
            dismiss()
            return
        }
        // Reverse on the last question dismisses unless that question is flagged for feedback. A
        // flagged question opens the feedback screen at any position instead.
        if (setupNum >= trySeeSurveyQues.size - 1 && trySeeSurveyQues.getOrNull(setupNum)?.isFeedBack() != true) {
            dismiss()
            return
        }
        if (trySeeSurveyQues[setupNum].isFeedBack()) {
            isFeedback = trySeeSurveyQues[setupNum].isFeedBack()
            setup()
            return
        }
        ++setupNum
        setup()
    }

    /**
     * Copies the given elements into the owned list and returns the dialog so calls can be
     * chained.
     */
    fun setData(trySeeQuesVoList: List<TrySeeSurveyQues>, text: String) = this.apply {
        feedbackText = text
        setupNum = 0
        isFeedback = false
        trySeeSurveyQues.clear()
        trySeeSurveyQues.addAll(trySeeQuesVoList)
    }

    /**
     * Replaces any callback set earlier.
     */
    fun addCallBack(callback: (Boolean) -> Unit) {
        onCallBack = callback
    }

    override fun canSwipeDismiss(): Boolean = false
}
