/*
 * Shows up to three lines of school attributes: major, class location, enrolment size and an
 * admission-analysis link. bindData builds the lines from whichever values are present and then
 * fills three fixed slots in order. Each slot is a Group paired with a TextView, and hiding every
 * group first lets bindData be called again without leaving stale lines behind.
 */
package com.elrelio.logic.module.study.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.elneren.common.ext.color
import com.elneren.common.ext.drawable
import com.elneren.common.ext.drawableEnd
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R

class SchoolAttrView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_school_attr, this)
    }

    fun bindData(
        major: String? = null,
        city: String? = null,
        enrollment: String? = null,
        isMatriculate: Boolean? = null
    ) {

        // There are exactly three slots, and each pair is the group that controls visibility plus
        // the text view that shows the line.
        val lineInfoList = mutableListOf(
            findViewById<Group>(R.id.line_1) to
                    findViewById<TextView>(R.id.tv_line_1),
            findViewById<Group>(R.id.line_2) to
                    findViewById<TextView>(R.id.tv_line_2),
            findViewById<Group>(R.id.line_3) to
                    findViewById<TextView>(R.id.tv_line_3),
        )

        lineInfoList.forEach { (group, _) ->
            group.visibility = GONE
        }

        // Blank or null values are skipped, so the lines shift up. For example, with no city,
        // enrolment size goes into the second slot.
        val contentList = mutableListOf<CharSequence>()
        if (!major.isNullOrBlank()) {
            contentList.add("开设专业  $major")
        }
        if (!city.isNullOrBlank()) {
            contentList.add("上课地点  $city")
        }
        if (!enrollment.isNullOrBlank()) {
            contentList.add("招生人数  $enrollment")
        }
        // The analysis line is added only when isMatriculate is true; null and false both leave it
        // out. The label uses the theme text colour and the link text uses a fixed colour.
        if (isMatriculate == true){
            val analysisStr =  SpanUtils()
                .append("拟录分析  ")
                .setForegroundColor(context.color(R.color.mba_three_text_color))
                .append("分段录取数据")
                .setForegroundColor(Color.parseColor("#FFF0782D"))
                .create()
            contentList.add(analysisStr)
        }
        // Up to four lines can be built but only three slots exist, so when all four values are
        // given the analysis line is dropped.
        contentList.forEachIndexed { index, content ->
            if (index < lineInfoList.size) {
                lineInfoList[index].first.visibility = VISIBLE
                lineInfoList[index].second.apply {

                    // Only the analysis line gets the trailing icon. Every other line is set to
                    // null explicitly, which clears an icon left over from an earlier bind.
                    val drawable = if (content.startsWith("拟录分析")){
                        context.drawable(R.drawable.iv_academy_analysis)
                    }else{
                        null
                    }
                    drawableEnd(drawable)
                    text = content
                }

            }
        }
    }
}
