/*
 * Binds exam-way options into item_ques_setting rows and disables a row when the stored subjectId
 * is 4 and that option's examWay is 1. Callers must use the two-argument setNewData so subjectId
 * is set before rows rebind. Clicks on ct_ques_name go to the child-click listener.
 */
package com.elrelio.logic.module.question.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.ExamWay

class QuesSettingExamWayAdapter :
    BaseQuickAdapter<ExamWay, BaseViewHolder>(R.layout.item_ques_setting) {


    private var subjectId: Int? = null

    override fun convert(helper: BaseViewHolder, item: ExamWay?) {
        if (item == null) return

        helper.itemView.findViewById<TextView>(R.id.ct_ques_name).run {
            this.text = item.examName

            // Example: subjectId 4 with examWay 1 gives true, so the row is disabled; any other
            // subjectId, including null, leaves it enabled.
            val categoryIsWrongType =
                subjectId == 4 && item.examWay == 1

            // 该科目下此考试方式不可选
            this.isEnabled = !categoryIsWrongType

            this.setStyle(item.choiceFlag, isEnabled)
        }

        helper.addOnClickListener(R.id.ct_ques_name)
    }

    /**
     * Stores subjectId before super.setNewData so the rebind it triggers already sees the new
     * value.
     */
    fun setNewData(data: List<ExamWay>?, subjectId: Int?) {
        this.subjectId = subjectId
        super.setNewData(data)
    }
}
