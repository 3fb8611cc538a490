/*
 * Handles a child-view tap inside a question search row by opening question analysis for that
 * question, with the same parameters as a row tap.
 */
package com.elrelio.logic.module.course.ui

import com.elneren.common.util.logD
import com.elrelio.logic.module.course.adapter.QuesSearchAdapter
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionBackRouter

class QuesSearchChildClick(private val boundAdapter: QuesSearchAdapter, private val searchActivity: SearchActivity) : QuesSearchAdapter.OnChildClickCallback {
    override fun onClick(pos: Int) {
        pos.toString().logD()
        val item = boundAdapter.getItem(pos)
        item?.let {
            // quesIds covers all of quesSearchAdapter's data and is empty when there is no
            // presenter; subjectId and quesId come from the tapped item.
            QuestionBackRouter.AnalyzeBuild(QuesStoreType.STORE_TYPE_SEARCH)
                    .withParams("quesIds", searchActivity.presenter?.parseQuesIds(searchActivity.quesSearchAdapter?.data!!) ?: "")
                    .withParams("subjectId", it.subject)
                    .withParams("quesId", it.quesId)
                    .navigation()
        }
    }
}
