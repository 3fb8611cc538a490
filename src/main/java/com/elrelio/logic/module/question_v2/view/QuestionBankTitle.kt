/*
 * A question page's title bar. It shows the question position as a colored index over the total,
 * the paper name, a doubt checkbox and an optional right-hand text button. The views come from an
 * inflated layout and are looked up again on each call. The checkbox and the button only forward
 * to the nullable callbacks that the owner assigns.
 */
package com.elrelio.logic.module.question_v2.view

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.elneren.common.ext.getDp
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.indexToHuman
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elneren.common.util.getColor
import com.elrelio.logic.R

class QuestionBankTitle @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RelativeLayout(context, attrs) {


    var onDoubtCheckedChange: ((Boolean) -> Unit)? = null

    var onRightClick: (() -> Unit)? = null


    init {
        inflate(context, R.layout.layout_question_bank_title, this)

        // This also fires when setDoubt changes the state in code, so onDoubtCheckedChange sees
        // programmatic changes as well as taps.
        findViewById<CheckBox>(R.id.cb_ques_doubt).setOnCheckedChangeListener { buttonView, isChecked ->
            onDoubtCheckedChange?.invoke(isChecked)
        }

        findViewById<TextView>(R.id.tv_right_text).click {
            onRightClick?.invoke()
        }

        findViewById<TextView>(R.id.tv_paper_name).maxWidth = ScreenUtils.getScreenWidth() - getDp(50)
    }

    fun set(index: Int, totalCount: Int, paperName: String) {
        // The index goes through indexToHuman and is colored with the theme color, followed by "/"
        // and the total in the default color.
        findViewById<TextView>(R.id.tv_ques_index).typeface = getFontType(context, "D-DIN-PRO-800-ExtraBold.otf")
        findViewById<TextView>(R.id.tv_ques_index).text =
            SpanUtils().append(indexToHuman(index).toString()).setForegroundColor(getColor(R.color.colorTheme))
                .append("/")
                .append(totalCount.toString()).create()

        findViewById<TextView>(R.id.tv_paper_name).text = paperName
    }

    fun setDoubt(isDoubt: Boolean) {
        findViewById<CheckBox>(R.id.cb_ques_doubt).isChecked = isDoubt
    }

    fun visibleDoubt(flag: Boolean) {
        findViewById<CheckBox>(R.id.cb_ques_doubt).visible(flag)
    }

    /**
     * Showing the right text tightens the paper-name cap from screen width minus 50dp to screen
     * width minus 132dp, which leaves room for the button.
     */
    fun setRightView(flag: Boolean, text: String = "") {
        findViewById<TextView>(R.id.tv_right_text).text = text
        findViewById<TextView>(R.id.tv_right_text).visible(flag)
        if (flag) {
            findViewById<TextView>(R.id.tv_paper_name).maxWidth = ScreenUtils.getScreenWidth() - getDp(132)
        } else {
            findViewById<TextView>(R.id.tv_paper_name).maxWidth = ScreenUtils.getScreenWidth() - getDp(50)
        }
    }

    fun doubtView(): CheckBox = findViewById(R.id.cb_ques_doubt)

}
