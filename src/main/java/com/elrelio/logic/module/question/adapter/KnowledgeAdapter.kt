/*
 * Shows a three-level tree of knowledge points, with item types 0, 1 and 2 choosing one layout per
 * level. Tapping a row that has children expands or collapses it in place. Tapping a leaf passes
 * the item to onItemKnowledgeClick. Each row shows counts, a rate label and a progress bar. It
 * then styles itself by comparing its view type with its neighbours' types, which decides the
 * third-level backgrounds and which dividers show.
 */
package com.elrelio.logic.module.question.adapter

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.expandResponseRegion
import com.elneren.common.ext.getDp
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.model.isSubjectivityQuesType
import com.elrelio.service_lib.api.bean.KnowSpecialTree

class KnowledgeAdapter : BaseMultiItemQuickAdapter<KnowSpecialTree, BaseViewHolder>(null) {
    /**
     * 设置item知识点点击
     */
    var onItemKnowledgeClick: ((KnowSpecialTree) -> Unit)? = null

    init {
        // A null item at the position ends the listener. Rows with children switch between
        // expanded and collapsed without animation.
        setOnItemClickListener { _, _, position ->
            val item = getItem(position) ?: return@setOnItemClickListener
            if (item.hasSubItem()) { //展开或关闭
                if (item.isExpanded) {
                    collapse(position, false)
                } else {
                    expand(position, false)
                }
            } else {
                onItemKnowledgeClick?.invoke(item)
            }
        }
        // Item type values match tree depth: 0 is top level, 1 is second level and 2 is third
        // level.
        addItemType(0, R.layout.item_knowledge_first)
        addItemType(1, R.layout.item_knowledge_second)
        addItemType(2, R.layout.item_knowledge_third)
    }

    override fun convert(helper: BaseViewHolder, item: KnowSpecialTree) {
        val position = helper.bindingAdapterPosition
        val beforeType = getItemViewType(position - 1)
        val type = getItemViewType(position)
        // A row starts a run when the row above has a different view type, and ends a run when the
        // row below does. With types 0,1,2,2,1, the first type-2 row starts a run and the second
        // ends it.
        val isFisrt = beforeType != type
        val isLatest = getItemViewType(position + 1) != getItemViewType(position)

        // The rate text uses the scoring-rate template only when subjectiveKnowSpecialFlag is
        // true; null counts as false. The record label shows when either flag is set, and the
        // practice icon only when neither is, so exactly one of the two appears.
        helper.setText(R.id.tv_knowledge_name, item.knowSpecialName) //知识点标题
            .setText(R.id.tv_knowledge_rate, "${item.specialExamCnt}/${item.specialQuesCnt}") //学习、共有试题
            .setText(
                R.id.tv_knowledge_accuracy, String.format(
                    mContext.getString(
                        if (item.subjectiveKnowSpecialFlag == true) R.string.ques_scoring_rate else R.string.ques_accuracy
                    ), item.specialAccuracy //正确率
                )
            ).setVisible(R.id.tv_record_label, item.recorded || item.serviceRecord)
            .setText(
                R.id.tv_record_label,
                mContext.getString(if (item.serviceRecord) R.string.ques_knowledge_last else R.string.ques_knowledge_goon)
            ) //练习记录标签
            .setVisible(R.id.iv_knowledge_practice, !item.recorded && !item.serviceRecord)
            .addOnClickListener(R.id.iv_knowledge_practice, R.id.tv_record_label) //事件
        (helper.getView(R.id.iv_knowledge_practice) as View).expandResponseRegion(50)
        //进度条
        (helper.getView(R.id.pb_knowledge_rate) as ProgressBar).run {
            // Null counts fall back to 0. For example, 3 practised out of 10 fills three tenths of
            // the bar.
            max = item.specialQuesCnt ?: 0
            progress = item.specialExamCnt ?: 0
        }

        // Repeats the expand, collapse or callback handling on the row view itself, using the
        // row's current position at click time.
        helper.itemView.click {
            if (item.hasSubItem()) { //展开或关闭
                if (item.isExpanded) {
                    collapse(helper.bindingAdapterPosition, false)
                } else {
                    expand(helper.bindingAdapterPosition, false)
                }
            } else {
                onItemKnowledgeClick?.invoke(item)
            }
        }

        when (item.itemType) {
            0 -> {
                // A missing quesType counts as non-subjective. Subjective rows cap the name at
                // 200dp instead of 250dp and show iv_ai_tag.
                val isSubjectivity = item.quesType?.let { isSubjectivityQuesType(it) } ?: false
                val maxWidth = if (isSubjectivity) 200.getDp() else 250.getDp()
                helper.getView<TextView>(R.id.tv_knowledge_name).maxWidth = maxWidth

                //右箭头
                (helper.getView(R.id.iv_knowledge_expand) as ImageView).run {
                    // The arrow shows state: 270 when expanded, 90 when collapsed, and 0 with the
                    // no-data drawable when there are no children.
                    rotation = if (item.hasSubItem()) {
                        if (item.isExpanded) {
                            270f
                        } else {
                            90f
                        }
                    } else {
                        0f
                    }
                    setImageResource(
                        if (item.hasSubItem()) R.drawable.ic_black_round_arrow else R.drawable.ic_knowledge_not_data
                    )
                }

                helper.setVisible(R.id.view_line, mData.size != position) //分割线
                helper.setVisible(R.id.iv_ai_tag, isSubjectivity)
            }
            1 -> {
                // The divider shows before a top-level row or before a same-level sibling. It
                // hides when third-level rows follow.
                val nextType = getItemViewType(position + 1)
                helper.setVisible(R.id.iv_knowledge_expand, item.hasSubItem())
                    .setImageResource(R.id.iv_knowledge_expand,
                        if (item.hasSubItem() && !item.isExpanded) R.drawable.ic_knowledge_not_expand_2th else R.drawable.ic_knowledge_expand_2th)
                    .setVisible(
                        R.id.view_line,
                        nextType == 0 || (nextType != 2 && !isLatest)
                    ) //分割线
            }
            2 -> { //背景
                // A lone third-level row gets the once style; a run otherwise gets top, bottom and
                // default styles for its first, last and middle rows.
                helper.getView<ConstraintLayout>(R.id.cl_root).background = if (isFisrt && isLatest) {
                    ItemStyle.thirdOnceStyle
                } else if (isFisrt) {
                    ItemStyle.thirdTopStyle
                } else if (isLatest) {
                    ItemStyle.thirdBottomLastStyle
                } else {
                    ItemStyle.thirdDefaultStyle
                }
                // Only the last row of a third-level run hides its divider.
                helper.setVisible(R.id.view_line, !isLatest) //分割线
            }
        }
    }
}
