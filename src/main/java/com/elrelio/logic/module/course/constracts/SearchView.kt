/*
 * Callbacks the search presenter uses to deliver history, results, recommendations and a
 * history-cleared notice.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.logic.module.common.ui.SearchBaseView
import com.elrelio.service_lib.api.bean.SearchCourse
import com.elrelio.service_lib.api.bean.SearchResult

interface SearchView : SearchBaseView {
    fun provideRecommend(courseList: List<SearchCourse>)
    fun provideSearchHistory(history: List<String>)
    fun provideSearchResult(data: SearchResult)
    fun removeHistorySuccess()
}
