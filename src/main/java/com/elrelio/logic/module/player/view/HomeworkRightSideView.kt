/*
 * Shows a player side panel for the current section's homework, either as an after-class material
 * package or as a knowledge-point challenge. On creation it wires the close icon to the view
 * model. It then collects the view model's homework flow while the owner is at least created. Each
 * non-null emission rebinds the title, subtitle, image, label and action button on the same
 * inflated views.
 */
package com.elrelio.logic.module.player.view

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.elneren.common.ext.color
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.CoursePlayerViewModel
import com.elrelio.logic.module.player.utils.OnAfterClassCallback
import com.elrelio.service_lib.api.bean.SectionHomeWork

class HomeworkRightSideView(context: Context, private val lifecycleOwner: LifecycleOwner, private val viewModel: CoursePlayerViewModel) : PlayerRightSideView(context) {
    /**
     * Set by the host. While null, the action button does nothing.
     */
    var onAfterClassCallback: OnAfterClassCallback? = null
    init {
        inflate(context, R.layout.layout_after_class_right_side_view, this)
        findViewById<ImageView>(R.id.iv_close).click {
            viewModel.onHideRightSide()
        }
        // Null emissions are skipped, so the panel keeps showing the last homework it bound.
        lifecycleOwner.lifecycleScope.launchWhenCreated {
            viewModel.homework.collect {
                it?.let {
                    provideHomeworkData(it)
                }
            }
        }
    }

    private fun provideHomeworkData(homework: SectionHomeWork) {
        // Type 1 is the after-class material package; anything else is the knowledge-point challenge
        val isAfterClassData = homework.homeworkType == 1
        if (isAfterClassData) {
            findViewById<TextView>(R.id.tv_title).text ="课后资料包"
            findViewById<TextView>(R.id.tv_complete_title).text = SpanUtils().append("课后资料").setForegroundColor( context.color(R.color.mba_primary_text_color)).setBold().appendLine().appendLine().setFontSize(14, true).append("本节课后延伸资料，建议配合视频学习。").setForegroundColor(context.color(R.color.colorTextGray)).setFontSize(13, true).create()
            // The label is hidden only in this branch. The challenge branch makes it visible again
            // because the views are reused across emissions.
            findViewById<TextView>(R.id.tv_label).gone()

            findViewById<ImageView>(R.id.iv_complete).setImageResource(R.drawable.iv_after_class_datum)
            findViewById<TextView>(R.id.btn_action).text = "立即查看"
        }
        if (!isAfterClassData) {
            findViewById<TextView>(R.id.tv_title).text ="本节知识点通关"
            findViewById<TextView>(R.id.tv_complete_title).text = homework.subTitleFirst
            findViewById<ImageView>(R.id.iv_complete).setImageResource(R.drawable.iv_after_class_finish)
            findViewById<TextView>(R.id.tv_label).visible()
            val quesHistoryId = homework.quesHistoryId
            // A challenge counts as unstarted only when it is unfinished and quesHistoryId is null
            // or zero. For example, isFinish false with quesHistoryId 5 shows the report button
            // and "答对x/y题".
            if (!homework.isFinish && (quesHistoryId?:0 )<=0) {
                findViewById<TextView>(R.id.btn_action).text = "开启通关挑战"
                findViewById<TextView>(R.id.tv_complete_title).text = "${homework.stcPrompt}"
                findViewById<TextView>(R.id.tv_label).text = "共${homework.quesNum}题"
            } else {
                findViewById<TextView>(R.id.btn_action).text = "查看做题报告"
                findViewById<TextView>(R.id.tv_complete_title).text = "${homework.stcPrompt}"
                findViewById<TextView>(R.id.tv_label).text = "答对${homework.quesCorrectCnt}/${homework.quesNum}题"
            }
        }
        // The listener is replaced on every emission, so the click always passes the most recently
        // bound homework.
        findViewById<TextView>(R.id.btn_action).click {
            onAfterClassCallback?.onClickAfterClass(homework)
        }
    }
}
