/*
 * Runs a question search and keeps the user's recent search terms. searchQues sends the keyword
 * with the optional subject and store filters, then passes the result to the view and tells it
 * whether to offer the ask popup. History is an in-memory list of at most ten terms, newest first,
 * saved through UserController as one comma-joined string and split back on load. Call
 * loadSearchHistory before addSearchHistory, or the first added term overwrites the whole saved
 * history.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.module.common.ui.SearchBasePresenter
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.utils.FirstGuide
import com.elrelio.service_lib.api.bean.SearchQues
import com.elrelio.service_lib.client.ApiClient

class QuesSearchPresenter(view: QuesSearchView) : SearchBasePresenter<QuesSearchView>(view) {

    var isUseHistory: Boolean = false
    var quesStoreFilter: Int? = null
    var subjectId: Int? = null
    private var historyList = mutableListOf<String>()
    var isHistoryViewState: Boolean = true
    var keyWord: String = ""

    override fun isAccordShowPopoup(): Boolean {
        // The popup needs all three: the last search found questions, the float-tips guide is on
        // first use, and the history view is not showing.
        return hasResult && FirstGuide.AasFloatTips.isFirstUse() && !isHistoryViewState
    }

    fun searchQues(keyword: String, isUesHistory: Boolean = false) {
        keyWord = keyword
        isUseHistory = isUesHistory
        request(
                call = { ApiClient.retrofit().searchQues(keyword, subjectId = subjectId, quesStoreFilter = quesStoreFilter) },
                success = {
                    viewNotify {
                        // hasResult must be set before isAccordShowPopoup runs, because that check
                        // reads it.
                        hasResult = !it.data.quesList.isNullOrEmpty()
                        provideSearchResult(it.data)
                        if (hasResult) {
                            provideAskPopup(isAccordShowPopoup())
                        } else {
                            provideAskPopup(false)
                        }
                    }
                }
        )
    }

    /**
     * 添加搜索历史
     * @param keyWord
     */
    fun addSearchHistory(keyWord: String) {
        if (keyWord.isEmpty()) {
            return
        }
        //已有此搜索词，替换到首位
        historyList.remove(keyWord)
        historyList.add(0, keyWord)
        //限制显示条数
        val deleteCount = historyList.size - 10
        // With 11 entries, deleteCount is 1, so one oldest term is dropped from the end.
        if (deleteCount > 0) {
            for (i in 0 until deleteCount) {
                historyList.removeAt(historyList.size - 1)
            }
        }
        // A term that contains a comma will come back as several terms on the next load.
        val stringBuilder = StringBuilder()
        historyList.forEachIndexed { index, s ->
            if (index > 0) {
                stringBuilder.append(",")
            }
            stringBuilder.append(s)
        }
        UserController.putQuesSearchHistory(stringBuilder.toString())
    }

    fun loadSearchHistory() {
        historyList.clear()
        val history = UserController.quesSearchHistory()
        if (!history.isNullOrEmpty()) {
            historyList.addAll(history.split(","))
        }
        viewNotify { provideSearchHistory(historyList) }
    }

    fun clearHistory() {
        UserController.clearQuesSearchHistory()
        historyList.clear()
        viewNotify { removeHistorySuccess() }
    }

    fun parseQuesIds(data: MutableList<SearchQues>): String {
        // For example, ids 3 and 7 give "3_7", and an empty list gives an empty string.
        return data.joinToString("_") { q -> q.quesId.toString() }
    }

}
