/*
 * Receives the sort-type list that ExamPaperListPresenter loads.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.SortType

interface ExamPaperListView : MVPView {
    fun provideSortType(data: List<SortType>)
}
