/*
 * Lists practice-history records. For each row it rebuilds a horizontal strip of tags (an AI
 * marker, the question count and the time spent, with thin vertical separators between them) and
 * sets an AI status icon and a score line. A shared editMode flag switches the per-row checkbox
 * image and rebinds the whole list when it changes.
 */
package com.elrelio.logic.module.question.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.dp
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.QuesHistory

class QuesHistoryAdapter : BaseQuickAdapter<QuesHistory, BaseViewHolder>(R.layout.item_ques_history) {

    /**
     * 是否处于编辑状态
     */
    var editMode: Boolean = false
        set(value) {
            // Only a real change triggers notifyDataSetChanged, so setting the same value again
            // costs no rebind.
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    override fun convert(helper: BaseViewHolder, item: QuesHistory) {
        // editMode is passed to setGone for the checkbox image, and the checked flag picks between
        // the checked and unchecked drawables.
        helper.setText(R.id.tv_ques_history_name, item.paperName)
            .setText(R.id.tv_ques_history_type, item.historySourceName)
            .setText(R.id.tv_ques_history_time, item.createTimeName)
            .setGone(R.id.iv_ques_history, editMode)
            .setImageResource(R.id.iv_ques_history, if (item.checked) R.drawable.ic_cb_checked
            else R.drawable.ic_cb_uncheck)

        val labelLayout = helper.getView<LinearLayout>(R.id.ll_label_layout)
        // Rows are recycled, so the old tags are cleared first; without this every rebind would
        // append another copy of the tags.
        labelLayout.removeAllViews()

        // 若处于请求中或成功或失败，则作为标签添加到原来的 label layout 里面
        if (item.isAiPging || item.isAiPgError || item.isAiPgSuccess) {
            labelLayout.addView(buildAiTagView())
            labelLayout.addView(buildViewLine())
        }

        labelLayout.addView(buildTagText(mContext.resources.getString(R.string.ques_history_ques_cnt, item.paperCnt)))

        // The time tag and its separator are added only for a positive timeLong; with timeLong 0
        // and no AI state the strip holds only the question-count text.
        if (item.timeLong > 0) {
            labelLayout.addView(buildViewLine())
            labelLayout.addView(buildTagText(mContext.resources.getString(R.string.ques_history_time_cost, item.timeLongName)))
        }

        // 处理右上角布局显示、AI 套卷图标正确展示
        helper.setVisible(R.id.iv_ai_status, item.isAiPging || item.isAiPgError)
            .setImageResource(
                R.id.iv_ai_status, if (item.isAiPging)
                    R.drawable.ic_history_pg_loading
                else if (item.isAiPgError)
                    R.drawable.ic_history_pg_error
                else
                    R.drawable.ic_history_pg
            )
            .setVisible(R.id.tv_ai_source, item.paperScore > 0)
            .setText(R.id.tv_ai_source, SpanUtils()
                .append(item.examScoreName)
                .append("/" + item.paperScoreName)
                .setFontSize(14, true)
                .setForegroundColor(Color.parseColor("#FF7D8494"))
                .create())
    }

    private fun buildAiTagView(): ImageView {
        return ImageView(mContext).apply {
            setImageResource(R.drawable.ic_history_pg)
        }
    }

    private fun buildTagText(txt: CharSequence): TextView {
        return TextView(mContext).apply {
            text = txt
            textSize = 12f
            setTextColor(Color.parseColor("#FF7D8494"))
        }
    }

    /**
     * The separator is a 1dp × 10dp grey bar with 6dp margins on both sides, placed between two
     * tags.
     */
    private fun buildViewLine(): View {
        return View(mContext).apply {
            layoutParams = LinearLayout.LayoutParams(1.dp, 10.dp).apply {
                setMargins(6.dp, 0, 6.dp, 0)
            }

            setBackgroundColor(Color.parseColor("#FFE3E6ED"))
        }
    }
}
