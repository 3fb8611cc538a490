/*
 * Renders a survey question's options as a vertical list of tappable rows and keeps exactly one
 * row checked after a tap. setOptions rebuilds the rows from the question. Each tap goes through
 * changeOption, which moves the check mark and writes the chosen sign back into the question
 * before the caller's callback runs.
 */
package com.elrelio.logic.module.ai.view

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children

import com.elneren.common.ext.dp
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.AIBackgroundSurvey.BSQuestion

class SurveyOptionsLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    fun setOptions(isImport: Boolean, question: BSQuestion, onOptionSelected: (String) -> Unit) {
        removeAllViews()
        question.optionList.forEach { item ->
            val view = inflate(context, R.layout.item_survey_option, null)
            view.findViewById<CheckedTextView>(R.id.tv_serialNum).text = item.sign
            view.findViewById<TextView>(R.id.tv_content).text = item.optionContent
            // A row starts checked only for imported answers whose stored sign matches this
            // option; otherwise every row starts unchecked.
            view.findViewById<CheckedTextView>(R.id.tv_serialNum).isChecked =
                isImport && question.userSign == item.sign
            view.click {
                val tvSerialNum = view.findViewById<CheckedTextView>(R.id.tv_serialNum)
                changeOption(tvSerialNum, question, item.sign)
                onOptionSelected(item.sign)
            }
            val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            // Every row, including the first, gets the top margin.
            layoutParams.topMargin = 10.dp
            addView(view, layoutParams)
        }
    }

    /**
     * Unchecks the serial view of every child, so each child must contain tv_serialNum. It also
     * mutates the question object the caller passed in, which is how the answer is kept.
     */
    private fun changeOption(tv_serialNum: CheckedTextView, question: BSQuestion, option: String) {
        children.forEach {
            it.findViewById<CheckedTextView>(R.id.tv_serialNum).isChecked = false
        }
        tv_serialNum.isChecked = true
        question.userSign = option
    }

}
