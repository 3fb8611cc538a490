/*
 * These are the callbacks the search presenter uses to deliver results, the saved history list,
 * and notice that history was cleared.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.module.common.ui.SearchBaseView
import com.elrelio.service_lib.api.bean.SearchQuesBean

interface QuesSearchView : SearchBaseView {
    /**
     * 搜索结果
     */
    fun provideSearchResult(data: SearchQuesBean)

    fun provideSearchHistory(history: MutableList<String>)

    fun removeHistorySuccess()

}
