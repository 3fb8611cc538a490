/*
 * Shows a small dimmed dialog telling the user how many more questions, given by count, are needed
 * to activate the AI diagnosis. The number and the feature name are colored in the theme color and
 * the rest in the primary text color. The close icon only dismisses, while the action button
 * dismisses and then runs callBack.
 */
package com.elrelio.logic.module.question_v2.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elrelio.logic.R

import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.ktx.setContentView

class SSATipsMsgDialog(context: Context, val count: Int, val callBack: () -> Unit) :
    DialogLayer(context) {

    init {
        setContentView(R.layout.dialog_ssa_tips_msg)
        backgroundDimDefault()
    }

    override fun onCreate() {
        super.onCreate()
        getContentView()?.apply {
            click(findViewById<ImageView>(R.id.iv_close)) {
                dismiss()
            }
            // SpanUtils colors the segment appended just before each setForegroundColor call, so
            // the calls alternate between the primary and theme colors to match the text pieces.
            findViewById<TextView>(R.id.tv_content).text =
                SpanUtils().append("再完成 ").setForegroundColor(context.color(R.color.mba_primary_text_color))
                    .append("[$count]").setForegroundColor(context.color(R.color.mba_theme_normal_color))
                    .append(" 题即可激活 ")
                    .setForegroundColor(context.color(R.color.mba_primary_text_color)).append("AI 诊断")
                    .setForegroundColor(context.color(R.color.mba_theme_normal_color)).append("。获取专属提分方案。")
                    .setForegroundColor(context.color(R.color.mba_primary_text_color)).create()

            click(findViewById<TextView>(R.id.btn_go_ques)) {
                dismiss()
                callBack()
            }
            findViewById<TextView>(R.id.btn_go_ques).background =
                ShapeBuilder().apply {
                    // A corner radius of 999 is far larger than half of a typical button height,
                    // so the background is drawn as a pill.
                    solid("#FF212838")
                    corner(999f)
                }.build()

        }
    }
}
