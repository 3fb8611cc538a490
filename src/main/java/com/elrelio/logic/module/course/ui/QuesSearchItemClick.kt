/*
 * Opens question analysis for a tapped question search result, passing every listed question's ids
 * together with the tapped question's subject and id.
 */
package com.elrelio.logic.module.course.ui

import android.view.View
import com.elneren.common.util.logD
import com.elrelio.logic.module.course.adapter.QuesSearchAdapter
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionBackRouter

class QuesSearchItemClick(private val boundAdapter: QuesSearchAdapter, private val searchActivity: SearchActivity) : (QuesSearchAdapter, View, Int) -> Unit {
    override fun invoke(adapter: QuesSearchAdapter, view: View, pos: Int) {
        pos.toString().logD()
        val item = boundAdapter.getItem(pos)
        item?.let {
            // quesIds is built from the full adapter data, not just the tapped item, and falls
            // back to an empty string when the presenter is null; the !! throws if
            // quesSearchAdapter is null.
            QuestionBackRouter.AnalyzeBuild(QuesStoreType.STORE_TYPE_SEARCH)
                    .withParams("quesIds", searchActivity.presenter?.parseQuesIds(searchActivity.quesSearchAdapter?.data!!) ?: "")
                    .withParams("subjectId", it.subject)
                    .withParams("quesId", it.quesId)
                    .navigation()
        }

    }
}
