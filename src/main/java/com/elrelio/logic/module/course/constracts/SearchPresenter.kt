/*
 * Runs keyword searches through the API with the current type, subject and question filter, then
 * sends the view either results or recommendations, plus whether to show the ask popup. Recent
 * keywords are kept in memory, newest first and at most ten, and saved as one comma-joined string
 * through UserController. Call loadSearchHistory before addSearchHistory, because adding writes
 * the whole in-memory list over the saved value. Clearing history first asks the user to confirm
 * in a dialog.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.SearchBasePresenter
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.ext.buildMsgDialog
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.FirstGuide
import com.elrelio.service_lib.api.bean.SearchCourse
import com.elrelio.service_lib.api.bean.SearchQues
import com.elrelio.service_lib.client.ApiClient

class SearchPresenter(view: SearchView) : SearchBasePresenter<SearchView>(view) {

    /**
     * Newest keyword is at index 0; addSearchHistory caps the list at ten entries.
     */
    private val historyList = mutableListOf<String>()

    /** 搜索关键字 */
    var keyword: String = ""
    /** 搜索类型 */
    var searchType: Int = SEARCH_FILTER_ALL
    /** 学科ID */
    var subjectId: Int? = null
    /** 试题筛选 */
    var quesStoreFilter: Int? = null
    /** 全部的结果数据量 */
    var allDataSize: Int = 0

    var isOcrSearch: Boolean = false
    var ocrSearchImagePath: String = ""

    var isHistory: Boolean = false

    var fromSourceName: String = ""

    companion object {
        const val SEARCH_FILTER_ALL = 0          // 综合
        const val SEARCH_FILTER_COURSE = 1       // 课程
        const val SEARCH_FILTER_QUES = 2         // 试题
        const val SEARCH_FILTER_SCHOOL = 3       // 院校
        const val SEARCH_FILTER_UTILS = 4        // 学习工具
        const val SEARCH_FILTER_SPECIAL = 5      // 专题

        fun nameByType(type: Int): String {
            return when (type) {
                SEARCH_FILTER_COURSE -> "课程"
                SEARCH_FILTER_SCHOOL -> "院校"
                SEARCH_FILTER_UTILS -> "学习工具"
                SEARCH_FILTER_QUES -> "试题"
                SEARCH_FILTER_SPECIAL -> "专题"
                else -> "综合"
            }
        }
        /**
         * Lives in the companion, so every instance shares it; each search call overwrites it.
         */
        var HISTORY_SEARCH = false
    }

    val isSearchAll: Boolean get() = searchType == SEARCH_FILTER_ALL
    val isSearchQues: Boolean get() = searchType == SEARCH_FILTER_QUES

    fun loadSearchHistory() {
        historyList.clear()
        val saved = UserController.homeSearchHistory()
        if (!saved.isNullOrEmpty()) {
            // Splitting on commas reads back the format that addSearchHistory writes.
            historyList += saved.split(",")
        }
        viewNotify { provideSearchHistory(historyList) }
    }

    /**
     * The popup is allowed only for question searches that returned data, and only while the
     * FirstGuide tip still reports first use.
     */
    override fun isAccordShowPopoup(): Boolean {
        return isSearchQues && hasResult && FirstGuide.AasFloatTips.isFirstUse()
    }

    fun search(keyword: String, isOcr: Boolean = false, historySearch: Boolean = false) {
        this.isOcrSearch = isOcr
        this.isHistory = historySearch
        HISTORY_SEARCH = historySearch
        this.keyword = keyword

        request(
            { ApiClient.retrofit().search(keyword, searchType, subjectId, quesStoreFilter) },
            {
                viewNotify {
                    // Set before choosing a branch because isAccordShowPopoup reads hasResult.
                    hasResult = !it.data.isEmpty()
                    // With no data, recommendations are shown and the ask popup is always hidden.
                    if (it.data.isEmpty()) {
                        provideRecommend(it.data.recommendList)
                        provideAskPopup(false)
                    } else {
                        provideSearchResult(it.data)
                        provideAskPopup(isAccordShowPopoup())
                    }
                    allDataSize = it.data.allResultSize()
                }
            }
        )
    }

    /**
     * Items other than SearchCourse are ignored.
     */
    fun processItemClick(item: Any) {
        if (item is SearchCourse) {
            MbaRouter.routerWithUrl(item.relaUrl)
        }
    }

    fun addSearchHistory(keyWord: String) {
        if (keyWord.isEmpty()) return
        // Removing any existing copy first keeps the list free of duplicates, so a repeated
        // keyword just moves to the front.
        historyList.remove(keyWord)
        historyList.add(0, keyWord)
        // Example: a new keyword added to ten stored ones makes eleven, so removeCount is 1 and
        // the oldest (last) entry is dropped.
        val removeCount = historyList.size - 10
        if (removeCount > 0) {
            repeat(removeCount) { historyList.removeAt(historyList.size - 1) }
        }

        UserController.putHomeSearchHistory(
            buildString {
                historyList.forEachIndexed { index, s ->
                    if (index > 0) append(",")
                    append(s)
                }
            }
        )
    }

    fun setupClearAlert() {
        // Does nothing without an activity; clearHistory runs only from the dialog's confirm
        // callback.
        mvpActivity?.let {
            buildMsgDialog(it, R.string.com_search_history_remove_alert) {
                clearHistory()
            }?.show()
        }
    }

    private fun clearHistory() {
        UserController.clearHomeSearchHistory()
        historyList.clear()
        viewNotify { this.removeHistorySuccess() }
    }

    /**
     * Example: question ids 12 and 34 give "12_34".
     */
    fun parseQuesIds(data: List<SearchQues>) = data.joinToString("_") { it.quesId.toString() }
}
