/*
 * Binds solution steps as a vertical timeline, with a title, rich-text content, an optional
 * right-side icon and top and bottom connector lines on each row. The icon image depends on
 * whether the step links to a section or a question. Taps on the icon go to the host's child-click
 * listener.
 */
package com.elrelio.logic.module.question_v2.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.elneren.common.ext.lineUpEnd
import com.elrelio.logic.R
import com.elrelio.logic.sys.ext.isFirst
import com.elrelio.logic.sys.ext.isLast
import com.elrelio.service_lib.api.bean.QuesStepResolve

class StepResolveAdapter : BaseQuickAdapter<QuesStepResolve, BaseViewHolder>(R.layout.item_step_resolve) {

    /**
     * Passes the base count through unchanged, and the single-row timeline check below reads it.
     */
    override fun getItemCount(): Int = super.getItemCount()

    override fun convert(helper: BaseViewHolder, item: QuesStepResolve?) {
        item?.run {
            helper.setText(R.id.tv_step_title, title)

            when {
                // A nonzero sectionId takes precedence, so the knowledge icon shows even when
                // quesId is also set.
                sectionId != 0 -> {
                    helper.setVisible(R.id.iv_right, true)
                    helper.setImageResource(R.id.iv_right, R.drawable.iv_knowledge_explain)
                }
                quesId != 0 -> {
                    // For a question link the icon shows only when quesIdList has entries. When
                    // both ids are 0 the icon is hidden.
                    helper.setVisible(R.id.iv_right, quesIdList.isNotEmpty())
                    helper.setImageResource(R.id.iv_right, R.drawable.iv_question_explain)
                }
                else -> helper.setVisible(R.id.iv_right, false)
            }


            helper.getView<FlexibleRichTextView>(R.id.tv_step_content).apply {
                // Trailing whitespace is removed before lineUpEnd processes the content.
                setText(content.trimEnd().lineUpEnd())
            }

            // Timeline lines: hide the top one on the first item and the bottom one on the last
            if (itemCount == 1) {
                helper.setVisible(R.id.line_top, false)
                helper.setVisible(R.id.line_bottom, false)
            } else {
                // The last-row check runs before the first-row check. With several rows the last
                // row keeps only its top line, and the first keeps only its bottom line.
                if (helper.isLast(data)) {
                    helper.setVisible(R.id.line_top, true)
                    helper.setVisible(R.id.line_bottom, false)
                } else {
                    if (helper.isFirst()) {
                        helper.setVisible(R.id.line_top, false)
                        helper.setVisible(R.id.line_bottom, true)
                    } else {
                        helper.setVisible(R.id.line_top, true)
                        helper.setVisible(R.id.line_bottom, true)
                    }
                }
            }
            helper.addOnClickListener(R.id.iv_right)
        }
    }

}
