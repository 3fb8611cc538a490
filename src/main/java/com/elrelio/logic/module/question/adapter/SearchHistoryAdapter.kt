/*
 * Renders search keywords as flow-layout tags backed by the same mutable list handed to
 * TagAdapter, so edits to history change what is shown once notifyDataChanged runs. addData and
 * clear also save the list through UserController as one comma-joined string, while setNewData
 * only replaces it in memory.
 */
package com.elrelio.logic.module.question.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.elrelio.logic.R
import com.elrelio.logic.sys.UserController
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

class SearchHistoryAdapter(val history: MutableList<String>) : TagAdapter<String>(history) {

    override fun getView(parent: FlowLayout?, position: Int, s: String?): View {
        return LayoutInflater.from(parent?.context).inflate(R.layout.item_ques_search_history, null).apply {
            findViewById<TextView>(R.id.tv_search_history_keyword).text = history[position]
        }
    }

    /**
     * Keeps the newest keyword first and at most MAX_HISTORY_SIZE entries: with ten stored, adding
     * a new trimmed keyword makes eleven and the oldest is dropped. Blank keywords and keywords
     * already present change nothing.
     */
    fun addData(keyword: String) {
        if (keyword.isBlank() || history.contains(keyword.trim())) {
            return
        }
        history.add(0, keyword.trim())
        if(history.size>MAX_HISTORY_SIZE){
            history.removeLast()
        }
        notifyDataChanged()
        UserController.putSchoolSearchHistory(history.joinToString(","))
    }

    fun setNewData(keyword: List<String>) {
        history.clear()
        history.addAll(keyword)
        notifyDataChanged()
    }

    fun clear() {
        history.clear()
        notifyDataChanged()
        UserController.putSchoolSearchHistory("")
    }

    companion object {
        private const val MAX_HISTORY_SIZE = 10
    }
}
