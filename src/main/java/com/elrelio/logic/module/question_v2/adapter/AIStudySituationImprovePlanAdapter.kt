/*
 * Binds a two-level list for the study-situation improvement plan. Type 0 rows show a subject
 * header from a FeebleBean. Every other type shows a weak knowledge point from a Feeble, with its
 * analysis, advice, definition and a nested list of study tasks. Course clicks from the nested
 * DetailsKnowledgeAdapter go up through the callback set with doOnCourseClick.
 */
package com.elrelio.logic.module.question_v2.adapter

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.Feeble
import com.elrelio.service_lib.api.bean.FeebleBean
import com.elrelio.service_lib.api.bean.Section

// AI学情分析-提升方案
class AIStudySituationImprovePlanAdapter() : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(emptyList()) {
    init {
        addItemType(0, R.layout.item_ai_study_analysis_ti_sheng_header)
        addItemType(1, R.layout.item_ai_study_analysis_ti_sheng_content)
    }

    private var onCourseClick: ((Section) -> Unit)? = null

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        // This runs before the null check, so even a null item leaves the holder marked
        // non-recyclable.
        helper.setIsRecyclable(false)
        if (item == null) return
        when (helper.itemViewType) {
            0 -> {
                val data = item as? FeebleBean ?: return
                // Subject id 2 picks the math icon, and any other id, including null, falls back
                // to the logic icon.
                helper.setText(R.id.tv_subject, data.subjectName)
                    .setImageResource(R.id.iv_subject, if (data.subjectId == 2) R.drawable.icon_study_plan_preview_math else R.drawable.icon_study_plan_preview_logic)
            }
            else -> {
                // Any type other than 0 lands here; an item that is not a Feeble becomes null, and
                // bindContent then draws nothing.
                bindContent(helper, item as? Feeble)
            }
        }
    }

    private fun bindContent(helper: BaseViewHolder, data: Feeble?) {
        if (data == null) return
        helper.setText(R.id.tv_know_special_name, data.knowSpecialName)
            .setText(R.id.tv_feeble_analysis, data.feebleAnalysis)
            .setGone(R.id.tv_feeble_analysis, !data.feebleAnalysis.isNullOrBlank())
            .getView<FlexibleRichTextView>(R.id.tv_know_advice)
            .let {
                it.visibility = if (data.knowAdvice.isNullOrBlank()) View.GONE else View.VISIBLE
                it.setText(data.knowAdvice?.trim())
            }

        // The rich text view and its wrapper are both hidden when the advice is null or blank, so
        // no empty box remains; the definition below follows the same rule.
        helper.setGone(R.id.ll_know_advice, !data.knowAdvice.isNullOrBlank())
            .getView<FlexibleRichTextView>(R.id.tv_know_define)
            .let {
                it.visibility = if (data.knowDefine.isNullOrBlank()) View.GONE else View.VISIBLE
                it.setText(data.knowDefine?.trim())
            }

        helper.setGone(R.id.ll_know_define, !data.knowDefine.isNullOrBlank())
            .getView<RecyclerView>(R.id.rv_study_task)
            .let {
                // The nested adapter is built once per RecyclerView and reused on later binds. The
                // lambda reads onCourseClick only when clicked, so a callback set after binding
                // still gets the Section.
                if (it.adapter == null) {
                    it.layoutManager = LinearLayoutManager(mContext)
                    val studyTaskAdapter = DetailsKnowledgeAdapter()
                    studyTaskAdapter.doOnCourseClick { section ->
                        onCourseClick?.invoke(section)
                    }
                    it.adapter = studyTaskAdapter
                }
                (it.adapter as DetailsKnowledgeAdapter).setNewData(data.sectionAdapterList)
            }
    }

    fun doOnCourseClick(onCourseClick: (Section) -> Unit) {
        this.onCourseClick = onCourseClick
    }

}
