/*
 * Shows a question's answer options together with a right-answer line and per-question statistics.
 * setNewAnswer empties and refills the option container, placing each AnswerItemView in either
 * answering or analysis state. Taps and long presses go back to the caller through
 * onOptionChangeCallBack, with a flag saying whether the option's sign equals the right answer.
 * optionViewList must always hold the same views as the container, because tapping one option
 * resets the others through that list.
 */
package com.elrelio.logic.module.question_v2.view

import android.content.Context
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.elneren.common.ext.getDp
import com.elneren.common.ext.visible
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.logic.module.question.v2.AnswerItemView
import com.elrelio.logic.module.question_v2.viewmodel.QuestionOption
import com.elrelio.service_lib.api.bean.Option

class AnswerOptionLayoutV2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val optionViewList = mutableListOf<AnswerItemView>()
    private var isAnalyze = false
    var onOptionChangeCallBack: ((checkView: AnswerItemView, sign: String, isLongClick: Boolean, isRight: Boolean) -> Unit)? =
        null

    init {
        // Reads the styleable's first attribute as the starting analysis mode, which setNewAnswer
        // also uses as its default.
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.AnswerOptionLayout)
        isAnalyze = typeArray.getBoolean(0, false)
        typeArray.recycle()
        inflate(context, R.layout.layout_answer_option_v2, this)
    }

    fun onUnfoldRight() {
        findViewById<TextView>(R.id.tv_right_answer).visible()
        findViewById<LinearLayout>(R.id.ques_statistics).visible()
    }

    fun setRightAnswer(isFold: Boolean = false, block: SpanUtils.() -> SpannableStringBuilder): AnswerOptionLayoutV2 {
        // When folded, the right-answer text stays hidden until onUnfoldRight shows it.
        findViewById<TextView>(R.id.tv_right_answer).visible(!isFold)
        findViewById<TextView>(R.id.tv_right_answer).text = SpanUtils().block()
        return this
    }

    fun setQuesStatistics(option: QuestionOption) {
        findViewById<LinearLayout>(R.id.ques_statistics).visible()
        // The time row and its divider appear only when the user has picked an option, that is,
        // when userSign is non-empty.
        findViewById<RelativeLayout>(R.id.ll_ques_time).visible(option.userSign.isNotEmpty())
        findViewById<View>(R.id.time_line).visible(option.userSign.isNotEmpty())
        findViewById<TextView>(R.id.tv_ques_time).text = CommonUtils.formatExamTime(context, option.timeLong)
        // The accuracy number is drawn in a large font, followed by a smaller percent sign.
        findViewById<TextView>(R.id.tv_ques_correct_rate).text = SpanUtils().append(option.accuracyNum)
            .setFontSize(resources.getDimension(R.dimen.textSizeLarge).toInt()).append(context.getString(R.string.com_percent))
            .setFontSize(resources.getDimension(R.dimen.textSize11).toInt()).create()
        findViewById<TextView>(R.id.tv_ques_fallibility).text = option.errorLikelyOption
    }

    fun setNewAnswer(
        optionList: List<Option>, analyze: Boolean = this.isAnalyze, right: String? = null,
        userCheck: String? = null, excludeList: MutableList<String> = mutableListOf()
    ): AnswerOptionLayoutV2 {
        this.isAnalyze = analyze
        // The list and the container are cleared together so they stay in step. Stale views left
        // in the list would otherwise be reset on later taps.
        optionViewList.clear()
        findViewById<LinearLayout>(R.id.container_answer_option).removeAllViews()
        optionList.forEachIndexed { index, option ->
            val mRight = option.sign == right
            val mChecked = option.sign == userCheck
            // Only the option the user picked can be wrong. For example, with right "A" and
            // userCheck "B", B is wrong and A is right.
            val mWrong = mChecked && userCheck != right
            val mExclude = excludeList.contains(option.sign)
            val answerItem = AnswerItemView(context = context, answer = option.content, sign = option.sign, signShow = option.signShow)
            answerItem.onItemChecked = {
                setOptionItemChangeCallBack(answerItem, it, it == right)
            }
            // A long press goes straight to the callback with isLongClick true and leaves the
            // other options as they are.
            answerItem.onItemLong = { sign, isExclude ->
                onOptionChangeCallBack?.invoke(answerItem, sign, true, sign == right)
            }
            optionViewList.add(answerItem)

            val marginLayoutParams = ViewGroup.MarginLayoutParams(-1, -2)
            // Every option except the last gets a 16dp gap below it. With four options, indices 0
            // to 2 get the gap and index 3 gets none.
            marginLayoutParams.bottomMargin =
                if (index == optionList.size - 1) 0 else getDp(16)
            answerItem.layoutParams = marginLayoutParams
            addAnswerItemInLayout(answerItem)

            if (this.isAnalyze) {
                // With no user answer, only the right option is marked and forceNormal stays
                // false. Otherwise both right and wrong are marked, with forceNormal true.
                if (userCheck == null) {
                    answerItem.onAnalyze(mRight, isError = false, needError = false)
                } else {
                    answerItem.onAnalyze(mRight, mWrong, true)
                }
            } else {
                answerItem.onAnswer(mChecked, mExclude)
            }
        }
        return this
    }

    private fun setOptionItemChangeCallBack(checkView: AnswerItemView, sign: String, isRight: Boolean) {
        // Every other option returns to normal except the excluded ones, so exclusion marks
        // survive a change of selection.
        optionViewList.filter {
            it != checkView
        }.filter {
            !it.isExclude
        }.forEach {
            it.onNormal()
        }
        onOptionChangeCallBack?.invoke(checkView, sign, false, isRight)
    }

    private fun addAnswerItemInLayout(itemView: AnswerItemView) {
        findViewById<LinearLayout>(R.id.container_answer_option).addView(itemView)
    }

    /**Fetch right answer rect.*/
    fun fetchRightAnswerRect(): Rect {
        // Left and right are this view's edges in its parent. Top and bottom come from child
        // views, measured in their own parents' coordinates.
        return Rect(
            left,
            findViewById<TextView>(R.id.tv_right_answer).top,
            right,
            findViewById<LinearLayout>(R.id.layout_answer_option).bottom
        )
    }
}
