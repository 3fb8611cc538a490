/*
 * Runs a keyword search in one category and routes the response to the matching view callback. On
 * success, search records whether data came back, dispatches it by searchType, then tells the view
 * whether to show the ask popup.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.logic.module.common.ui.SearchBasePresenter
import com.elrelio.logic.sys.utils.FirstGuide
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.SearchQues
import com.elrelio.service_lib.api.bean.SearchResult
import com.elrelio.service_lib.client.ApiClient

class SearchMorePresenter (view: SearchMoreView): SearchBasePresenter<SearchMoreView>(view) {

    var keyword = ""
    var searchType = 0  // 1:课程 ； 2：精选问答；3：学院风采 ; 4:实用工具

    var fromSourceName = ""

    fun search(){
        request( {ApiClient.retrofit().search(keyword, searchType)}, { resp: ComResp<SearchResult> ->
            viewNotify {
                hasResult = !resp.data.isEmpty()
                processSearchResult(resp.data)
                provideAskPopup(isAccordShowPopoup())
            }
        } )
    }

    // 处理搜索结果
    internal fun processSearchResult(result: SearchResult) {
        // Any searchType outside 1 to 4 leaves the view untouched.
        when (searchType) {
            1 -> viewNotify { provideCourse(result.courseList()) }
            2 -> viewNotify { provideQues(result.quesData) }
            3 -> viewNotify { provideSchool(result.schoolList()) }
            4 -> viewNotify { provideUtils(result.toolsList()) }
        }
    }

    /**
     * Question ids 3 and 7 give "3_7"; an empty list gives an empty string.
     */
    fun parseQuesIds(data: List<SearchQues>): String = data.joinToString("_") { it.quesId.toString() }

    override fun isAccordShowPopoup() = searchType == 2 && FirstGuide.AasFloatTips.isFirstUse() && hasResult


}
