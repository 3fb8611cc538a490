/*
 * Helpers build and style the views AIMainSessionAdapter adds at runtime: shortcut chips, question
 * and course labels, and the video card in an answer. The create functions set only size, padding
 * and margins. Colors and backgrounds come later from setResultLabelBg, which changeResultStyle
 * uses to keep one selected label per container. The two pill shapes are built anew each time a
 * label is styled, so no two labels share one.
 */
package com.elrelio.logic.module.ai.adapter

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.google.android.flexbox.FlexboxLayout
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.mdoel.AIVideoContent

// 查看结果的背景
private val checkResultShape get() =
    ShapeBuilder()
        .solid("#FFE9F0FF")
        .stroke("#FFB2CAFF", 1f)
        .corner(999f)
        .build()

/**
 * A corner radius of 999 is far larger than half the height of any label here, so both shapes draw
 * fully rounded ends.
 */
private val normalResultShape get() =
    ShapeBuilder()
        .solid("#FFF6F8FA")
        .corner(999f)
        .build()

/**
 * The 10dp bottom margin spaces out stacked shortcuts, and it applies only in a parent that honors
 * MarginLayoutParams.
 */
fun AIMainSessionAdapter.crateShortcutView(context: Context): TextView {
    return TextView(context).apply {
        background = ShapeBuilder()
            .solid("#FFFFFFFF")
            .stroke("#FFE6E8EA", 1f)
            .corner(12f)
            .build()
        setTextColor(context.color(R.color.mba_primary_text_color))
        setPadding(16.dp, 12.dp, 16.dp, 12.dp)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            bottomMargin = 10.dp
        }
    }
}


/**
 * No text color or background is set here, so a label needs a pass through setResultLabelBg before
 * it looks selected or unselected.
 */
fun AIMainSessionAdapter.createQuesLabel(context: Context): CheckedTextView {
    return CheckedTextView(context).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            rightMargin = 10.dp
        }
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        setPadding(14.dp, 5.dp, 14.dp, 5.dp)
    }
}

fun AIMainSessionAdapter.setResultLabelBg(checkView: CheckedTextView, isCheck: Boolean) {
    // The two checks are exclusive, so each call overwrites both the text color and the
    // background.
    if (isCheck) {
        checkView.setTextColor(checkView.context.color(R.color.mba_theme_normal_color))
        checkView.background = checkResultShape
    }
    if (!isCheck) {
        checkView.setTextColor(checkView.context.color(R.color.mba_primary_text_color))
        checkView.background = normalResultShape
    }

}

/**
 * 改变结果样式
 * @param viewGroup ViewGroup 容器
 * @param checked CheckedTextView 当前选中的view
 */
fun AIMainSessionAdapter.changeResultStyle(viewGroup: ViewGroup, checked: CheckedTextView) {
    // Every CheckedTextView child is reset to normal, other child types are skipped, and then only
    // checked is marked. With three labels and the second passed in, all three turn normal and the
    // second turns selected. checked is styled even if it is not a child of viewGroup.
    val childCount = viewGroup.childCount
    for (p in 0 until childCount) {
        val childAt = viewGroup.getChildAt(p)
        if (childAt is CheckedTextView) {
            setResultLabelBg(childAt, false)
        }
    }
    setResultLabelBg(checked, true)
}

/**
 * 查看回答时，当前绑定视频的view
 *
 */
fun CardView.checkedCurrentVideoView(content: AIVideoContent) {
    // For the video already being watched, the cover, duration, play icon and action button are
    // all hidden.
    if (content.isCurrentVideo()) {
        setGoneViews(true, findViewById(R.id.video_cover),findViewById(R.id.tv_timelong),findViewById(R.id.iv_player),findViewById(R.id.btn_action))
    } else {
        loadImage(findViewById(R.id.video_cover), content.getCover())
        //展示需要的view
        setGoneViews(false, findViewById(R.id.video_cover),findViewById(R.id.tv_timelong))
        findViewById<TextView>(R.id.tv_timelong).text = content.getTimeLong()
        // Purchase state makes exactly one of the play icon and the action button visible. A free
        // course changes only the button's text.
        val buyCourse = content.isBuyCourse()
        // 已经购买
        if (buyCourse) {
            findViewById<TextView>(R.id.btn_action).gone()
            findViewById<ImageView>(R.id.iv_player).visible()
        }
        // 未购买
        if (!buyCourse) {
            findViewById<ImageView>(R.id.iv_player).gone()
            findViewById<TextView>(R.id.btn_action).visible()
            findViewById<TextView>(R.id.btn_action).text =
                if (content.isFreeCourse()) {
                    context.getString(R.string.ques_video_not_buy_button_free)
                } else {
                    context.getString(R.string.ques_video_not_buy_button)
                }
        }
    }
}

/**
 * 我的课程
 */
fun AIMainSessionAdapter.createAICourseLabel(context: Context): CheckedTextView {
    return CheckedTextView(context).apply {
        // The 14dp right and top margins space labels along a row and also between wrapped Flexbox
        // lines.
        val itemSpan = 14.dp
        val lines = 14.dp
        layoutParams = FlexboxLayout.LayoutParams(
            FlexboxLayout.LayoutParams.WRAP_CONTENT,
            FlexboxLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            rightMargin = itemSpan
            topMargin = lines
        }
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        setPadding(10.dp, 6.dp, 10.dp, 6.dp)
    }
}

/**
 * 设置view隐藏
 * @param flag Boolean true：隐藏，false：显示
 */
private fun setGoneViews(flag: Boolean, vararg view: View) {
    view.forEach {
        if (flag) {
            it.gone()
        }
        if (!flag) {
            it.visible()
        }
    }
}
