/*
 * Builds one question's answer area from an inflated layout: a column of option rows, plus
 * correct-answer text, statistics, a question-bank label and a doubt checkbox. setNewAnswer
 * rebuilds every row from a list of Option. In answer mode each row shows whether it is selected
 * or excluded; in analyze mode it shows whether it is right or wrong. Tapping a row resets the
 * other non-excluded rows and reports the row's sign through onOptionChangeCallBack, and a long
 * press reports it with isLongClick true. The setters that use apply return the layout so calls
 * can be chained.
 */
package com.elrelio.logic.module.question.v2

import android.content.Context
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.elneren.common.ext.dp
import com.elneren.common.ext.isVisible
import com.elneren.common.ext.visible
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.viewmodel.QuestionOption
import com.elrelio.service_lib.api.bean.Option
import com.elrelio.service_lib.api.bean.QuesAnswer
import kotlinx.android.synthetic.main.layout_answer_option_layout.view.*

/**
 *   统一 ABCD 选项的控件表现形式
 */
class AnswerOptionLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    // Holds only the rows from the latest setNewAnswer call, in option order, so the reset in
    // setOptionItemChangeCallBack never touches stale rows.
    private val optionViewList = mutableListOf<AnswerItemView>()
    // Seeded from the styled attribute and overwritten by every setNewAnswer call, so later calls
    // that omit analyze reuse the last mode.
    private var isAnalyze = false

    // Receives the row, its sign, and false for a tap or true for a long press; while null, these
    // events are dropped.
    var onOptionChangeCallBack: ((AnswerItemView, sign: String, isLongClick: Boolean) -> Unit)? =
        null

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.AnswerOptionLayout)


        // index 0: isAnalyze
        isAnalyze = array.getBoolean(0, false)
        array.recycle()

        // Views reached through synthetic ids exist only after this inflation.
        inflate(context, R.layout.layout_answer_option_layout, this)
    }


    // Reveals the answer text and statistics without changing their content, for example after
    // they were filled with isFold true.
    fun onUnfoldRight() {
        tv_right_answer.visible()

        ques_statistics.visible()
    }

    fun setRightAnswer(
        isFold: Boolean = false,
        block: SpanUtils.() -> SpannableStringBuilder
    ) = apply {

        // With isFold true the text is still set but hidden, ready for onUnfoldRight.
        tv_right_answer.visible(!isFold)



        // block runs on a fresh SpanUtils receiver, and the builder it returns becomes the text.
        tv_right_answer.text = SpanUtils().block()


    }


    fun setSmallQuesTopic(context: String) = apply {

        tv_ques_content.visible()

        tv_ques_content.setText(context)

    }


    fun setQuesBank(
        block: (TextView, TextView) -> Unit
    ) = apply {

        layout_ques_bank.visible()


        // The block gets tv_ques_bank_num first and tv_ques_bank second.
        block.invoke(tv_ques_bank_num, tv_ques_bank)

    }

    fun setDoubtState(
        isVisible: Boolean,
        isChecked: Boolean = false,
        onChange: ((Boolean) -> Unit)? = null
    ) {
        cb_ques_doubt.visible(isVisible)

        cb_ques_doubt.isChecked = isChecked

        // The listener is attached after the checked state is set, so this call's onChange does
        // not fire for the initial value.
        cb_ques_doubt.setOnCheckedChangeListener { _, isChecked ->
            onChange?.invoke(isChecked)
        }

    }

    // Returns the checkbox only when isVisible reports true, otherwise null.
    fun fetchDoubtView(): View? {
        return if (cb_ques_doubt.isVisible) {
            cb_ques_doubt
        } else {
            null
        }
    }

    fun setQuesStatistics(answer: QuesAnswer, isFold: Boolean = false) {

        ques_statistics.visible(!isFold)

        // The time row and its divider appear only when userSign is non-empty.
        ll_ques_time.visible(answer.userSign.isNotEmpty())
        time_line.visible(answer.userSign.isNotEmpty())

        tv_ques_time.text = CommonUtils.formatExamTime(context, answer.timeLong)

        // Builds the large-font accuracy number, then a space, then the percent string; for
        // example "85" becomes "85 %".
        tv_ques_correct_rate.text = SpanUtils()
            .append(answer.accuracyNum)
            .setFontSize(resources.getDimension(R.dimen.textSizeLarge).toInt())
            .append(" ")
            .append(context.getString(R.string.com_percent))
            .create()
        tv_ques_fallibility.text = answer.errorLikelyOption


    }

    // Fills the same fields as the QuesAnswer overload but leaves the visibility of
    // ques_statistics unchanged.
    fun setQuesStatistics(option: QuestionOption) {

        ll_ques_time.visible(option.userSign.isNotEmpty())
        time_line.visible(option.userSign.isNotEmpty())

        tv_ques_time.text = CommonUtils.formatExamTime(context, option.timeLong)
        tv_ques_correct_rate.text = SpanUtils()
            .append(option.accuracyNum)
            .setFontSize(resources.getDimension(R.dimen.textSizeLarge).toInt())
            .append(" ")
            .append(context.getString(R.string.com_percent))
            .create()
        tv_ques_fallibility.text = option.errorLikelyOption


    }


    fun setNewAnswer(
        optionList: List<Option>,
        analyze: Boolean = isAnalyze,
        right: String? = null,
        userCheck: String? = null,
        excludeList: List<String> = mutableListOf()
    ) = apply {
        isAnalyze = analyze
        // Clearing both the list and the container keeps repeated calls from duplicating rows.
        optionViewList.clear()

        container_answer_option.removeAllViews()

        optionList.forEachIndexed { index, option ->
            var isRight = option.sign == right
            val isSelect = option.sign == userCheck
            var isError = false

            // An option is marked as an error only if it was picked and the pick differs from
            // right. For example, with right "A" and userCheck "B", row B is an error, row A is
            // right, and the other rows are neither.
            if (isSelect && userCheck != right) {
                isError = true
            }

            // Exclusion only affects rows drawn in answer mode.
            val isNot = excludeList.contains(option.sign)

            val optionView =
                AnswerItemView(context, option.content, option.sign, option.signShow).apply {
                    onItemChecked = {
                        setOptionItemChangeCallBack(this, it)
                    }

                    onItemLong = { it, _ ->
                        onOptionChangeCallBack?.invoke(this, it, true)
                    }
                    optionViewList.add(this)

                    layoutParams =
                        MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                            // Each row except the last gets a 16dp bottom gap; with 4 options,
                            // rows 0 to 2 get the margin.
                            bottomMargin = if (index != optionList.size - 1) 16.dp else 0
                        }

                }

            addAnswerItemInLayout(optionView)

            if (isAnalyze) {
                // When there is no user choice, analyze mode marks only the correct option, with
                // no error or selection marks.
                if (userCheck == null) {
                    optionView.onAnalyze(isRight, false, false)
                } else {
                    optionView.onAnalyze(isRight, isError, true)
                }
            } else {
                optionView.onAnswer(isSelect, isNot)
            }

        }
    }


    private fun setOptionItemChangeCallBack(checkView: AnswerItemView, sign: String) {

        // Excluded rows keep their state, and every other row except the tapped one returns to
        // normal, so only one row stays selected.
        optionViewList.filter {
            it != checkView && !it.isExclude
        }.forEach {
            it.onNormal()
        }

        onOptionChangeCallBack?.invoke(checkView, sign, false)
    }


    private fun addAnswerItemInLayout(itemView: AnswerItemView) {
        container_answer_option.addView(itemView)
    }

    // The bounds are in tv_right_answer's parent coordinates and are all zero before layout.
    fun fetchAnswerRect(): Rect {
        tv_right_answer.run {
            logD("fetchAnswerRect $top $bottom $left $bottom")

            return Rect(left, top, right, bottom)
        }
    }
}
