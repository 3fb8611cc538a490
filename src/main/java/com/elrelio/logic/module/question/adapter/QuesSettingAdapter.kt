/*
 * A TextView extension that applies the shared option-chip look used by the question settings
 * screens: disabled, selected or normal.
 */
package com.elrelio.logic.module.question.adapter

import android.widget.TextView

import com.elneren.common.ext.color
import com.elrelio.logic.R

fun TextView.setStyle(
    choiceFlag: Boolean,
    enable:Boolean = true
) {
    // Disabled takes precedence over selection; for example, choiceFlag true with enable false
    // still gets the prompt color and the grey rounded background.
    when {
        !enable ->{
            setTextColor(context.color(R.color.mba_prompt_text_color))
            setBackgroundResource(R.drawable.shape_round_corner_f2f3f5_4)
        }
        choiceFlag -> {
            setTextColor(context.color(R.color.mba_theme_normal_color))
            setBackgroundResource(R.drawable.shape_ques_setting_selected_singe_bg)
        }
        else -> {
            setTextColor(context.color(R.color.mba_primary_text_color))
            setBackgroundResource(R.drawable.shape_ques_setting_normal_bg)
        }
    }
}
