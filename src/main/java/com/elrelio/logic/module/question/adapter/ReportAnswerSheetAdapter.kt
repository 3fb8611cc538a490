/*
 * Builds the report's answer sheet as one row per Title, each row holding nested lists of numbered
 * answer cells. convert flattens the answers of every question in the title, stamps each answer
 * with its question type, and hands them to the inner adapters. In AI mode subjective answers go
 * to a second list and the first list keeps only objective ones. Taps on any cell are forwarded to
 * the single callback set through onAnswerClick.
 */
package com.elrelio.logic.module.question.adapter

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.dp2px
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.model.QuesType
import com.elrelio.service_lib.api.bean.QuesAnswer
import com.elrelio.service_lib.api.bean.Title

class ReportAnswerSheetAdapter(titles:List<Title>, private val isAi: Boolean = false) : BaseQuickAdapter<Title, BaseViewHolder>(R.layout.item_report_answer_sheet, titles){

    companion object {
        // 题型 1~4 及逻辑推理之外的都算主观题
        fun isSubjectiveQues(quesType: Int): Boolean {
            return !(quesType == 2
                    || quesType == 3
                    || quesType == 4
                    || quesType == 1
                    || quesType == QuesType.LOGIC_REASON.id)
        }
    }

    private var onAnswerClick: ((questionId: Int?, titleIndex: Int?, quesIndex: Int?) -> Unit)? = null

    override fun convert(helper: BaseViewHolder, item: Title?) {
        item ?: return

        // Copying quesType onto each answer mutates the shared answer objects. This has to happen
        // before filtering and before ReportAnswerAdapter reads the type.
        val answers = mutableListOf<QuesAnswer>()
        item.quesList.forEach { ques->
            ques.answerList.forEach { answer->
                answer.quesType = ques.quesType
            }
            answers.addAll(ques.answerList)
        }
        val sortedAnswers = answers.toMutableList()
        if (isAi) {
            if (sortedAnswers.size > 1) {
                // sortBy is stable, so answers keep their original order within each group.
                sortedAnswers.sortBy { !isSubjectiveQues(it.quesType) } // 将主观题排在前面，客观题排在后面(AI检测情况)
            }
        }
        val subjectiveAnswers = sortedAnswers.filter {  isSubjectiveQues(it.quesType) } // 主观题
        val objectiveAnswers = sortedAnswers.filter { !isSubjectiveQues(it.quesType) } // 客观题
        helper.setText(R.id.tv_title,item.name)
        helper.getView<RecyclerView>(R.id.rv_answers).apply {
            // Rows are recycled together with their inner RecyclerView, so an existing adapter
            // only gets new data. Adding the spacing decoration on every bind would stack it.
            if (adapter != null) {
                (adapter as? ReportAnswerAdapter)?.setNewData(if (isAi) objectiveAnswers else sortedAnswers)
            } else {
                addItemDecoration(SpaceBetweenItemDecoration(dp2px(48).toInt()))
                adapter = ReportAnswerAdapter(if (isAi) objectiveAnswers else sortedAnswers).apply {
                    setOnItemClickListener { _, _, position ->
                        getItem(position)?.let {
                            // Does nothing if no callback has been set yet.
                            this@ReportAnswerSheetAdapter.onAnswerClick?.invoke(it.quesId,it.paperIndex,it.childIndex)
                        }
                    }
                }
            }
        }
        // The second list is shown only in AI mode when subjective answers exist. Otherwise it is
        // hidden and keeps whatever adapter it already had.
        helper.setGone(R.id.rv_answers_objective, isAi && subjectiveAnswers.isNotEmpty())
            .getView<RecyclerView>(R.id.rv_answers_objective).apply {
                if(isAi && subjectiveAnswers.isNotEmpty()) {
                    if (adapter != null) {
                        (adapter as? ObjectiveReportAnswerAdapter)?.setNewData(subjectiveAnswers)
                    } else {
                        adapter = ObjectiveReportAnswerAdapter(subjectiveAnswers).apply {
                            setOnItemClickListener { _, _, position ->
                                getItem(position)?.let {
                                    this@ReportAnswerSheetAdapter.onAnswerClick?.invoke(it.quesId,it.paperIndex,it.childIndex)
                                }
                            }
                        }
                    }
                }
            }
    }

    fun onAnswerClick(onAnswerClick: (questionId: Int?, titleIndex: Int?, quesIndex: Int?) -> Unit){
        this.onAnswerClick = onAnswerClick
    }

}
