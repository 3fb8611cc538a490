/*
 * Loads one subject's question-practice history and the sources it can be filtered by, deletes
 * entries, and reports each result to a QuesHistoryView. The source list is fetched once and
 * cached, and the view always receives a JSON round-trip copy. quesHistory stores its last offset,
 * flag and source ids, so a call without arguments repeats the previous query.
 */
package com.elrelio.logic.module.question.constracts

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.QuesHistorySourceBean
import com.elrelio.service_lib.client.ApiClient

class QuesHistoryPresenter(view: QuesHistoryView) : BaseRCPresenter<QuesHistoryView>(view) {

    var subjectId = ""
    /**
     * Null or empty until a fetch returns data, and either state makes quesHistorySourceDict ask
     * the server again.
     */
    private var sourceList: List<QuesHistorySourceBean>? = null
    var offset = 0
        private set
    private var aipgFlag = false
    var sourceIds: List<Int> = listOf()
        private set
    var editMode = false

    //获取所有做题的来源
    fun quesHistorySourceDict() {
        if (sourceList?.isNotEmpty() == true) {
            viewNotify {
                // the view gets a deep copy so the cached list is left untouched
                val json = GsonUtils.toJson(sourceList!!)
                this.quesHistorySourceList(
                    GsonUtils.fromJson(json, object : TypeToken<List<QuesHistorySourceBean>>() {}.type)
                )
            }
        } else {
            request({
                ApiClient.retrofit().quesHistorySourceDictList(subjectId)
            }, {
                sourceList = it.data
                viewNotify {
                    val data = it.data
                    val json = GsonUtils.toJson(data)
                    data!!
                    this.quesHistorySourceList(
                        GsonUtils.fromJson(json, object : TypeToken<List<QuesHistorySourceBean>>() {}.type)
                    )
                }
            })
        }
    }

    //获取做题记录
    fun quesHistory(offset: Int? = this.offset, aipgFlag: Boolean? = this.aipgFlag, sourceIds: List<Int>? = this.sourceIds) {
        // A null argument resets that field to its default rather than keeping the old value, e.g.
        // quesHistory(offset = null) queries offset 0.
        this.offset = offset ?: 0
        this.aipgFlag = aipgFlag ?: false
        this.sourceIds = sourceIds ?: listOf()

        // Syncs the cached check flags with the chosen ids, so the next source list handed to the
        // view shows the current filter.
        sourceList?.forEach {
            it.check = this.sourceIds.contains(it.sourceId)
        }

        // The loading indicator appears only when the offset argument is exactly 0, so later pages
        // and a null offset load silently.
        request({
            ApiClient.retrofit().quesHistory(subjectId, this.offset, this.aipgFlag, this.sourceIds)
        }, {
            viewNotify {
                this.provideQuesHistory(it.data)
            }
        }, {
            it.toast()
            viewNotify {
                this.provideQuesHistoryError()
            }
        }, loading = offset == 0)
    }

    fun delHistory(delIds: IntArray) {
        // An empty array sends no request and never reaches delSuccess.
        if (delIds.isEmpty()) return
        request({
            ApiClient.retrofit().delQuesHistory(delIds)
        }, {
            viewNotify { this.delSuccess(delIds) }
        }, {
            it.toast()
        })
    }
}
