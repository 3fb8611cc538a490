/*
 * Loads a subject's past papers into PastPapersView. paperTags fetches the paper stores from cache
 * and network, settles storeId, and then calls paperList, which requests papers for the subject,
 * sortType and storeId. Both calls do nothing until subject is set. refreshPaperRecord later
 * updates one paper's local record in place and asks the view to redraw that row.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.module.question.utils.PaperRecordUtils
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.service_lib.api.bean.Paper
import com.elrelio.service_lib.api.bean.PaperRecord
import com.elrelio.service_lib.api.bean.PaperStore
import com.elrelio.service_lib.api.bean.Subject
import com.elrelio.service_lib.client.ApiClient

class PastPapersPresenter(view: PastPapersView) : BaseRCPresenter<PastPapersView>(view) {
    var subject: Subject? = null
    /**
     * Sent unchanged as the sort argument of every paperList request.
     */
    var sortType: String = "1"
    val storeList = ArrayList<PaperStore>()
    /**
     * Stays empty until paperTags picks a store; paperList sends whatever value it holds.
     */
    var storeId: String = ""

    fun paperTags() {
        subject?.let {
            cacheAndNet(
                ApiCache.PAPER_STORE(it.subject.toString()),
                {
                    val tags = it.data
                    // With zero or one store, the header gets null. storeId is set only when
                    // exactly one store exists; otherwise it keeps its previous value.
                    if (tags.isNullOrEmpty() || tags.size <= 1) {
                        tags?.firstOrNull()?.let { store -> storeId = store.id.toString() }
                        viewNotify {
                            provideFirstPaperStore(null)
                        }
                        paperList()
                    } else {
                        storeList.clear()
                        storeList.addAll(tags)
                        // The first store is marked checked and becomes storeId before paperList
                        // runs, so the request filters by it.
                        storeList[0].checked = true
                        storeId = tags[0].id.toString()
                        paperList()
                        viewNotify {
                            provideFirstPaperStore(tags[0])
                        }
                    }
                },
                {
                    it.toast()
                    paperList()
                })
        }
    }

    fun paperList() {
        subject?.let { subject ->
            request(
                call = {
                    ApiClient.retrofit().paperList(
                        subject.subject.toString(),
                        sortType,
                        storeId
                    )
                },
                success = {
                    val sections = it.data.toMutableList()
                    if (PaperListType.type == PaperListType.EXAM) {
                        // When PaperListType.type is 0, the list is pushed from getPaperRecords'
                        // callback, after local records are looked up, rather than directly.
                        PaperRecordUtils.getPaperRecords(sections) {
                            viewNotify {
                                providePaperList(sections)
                            }
                        }
                    } else {
                        viewNotify { providePaperList(sections) }
                    }
                },
                error = {
                    it.toast()
                }
            )
        }
    }


    /**
     * 刷新Paper 的本地答题记录
     */
    fun refreshPaperRecord(paperId: Int, papers: List<Paper>?) {
        PaperRecordUtils.getPaperRecord(paperId){
            // A paper is matched by id. If none matches, the index below is -1 and no row is
            // refreshed.
            val targetPaper = papers?.firstOrNull { it.id == paperId }
            // A null record from getPaperRecord sets paperRecord to null, which clears any earlier
            // progress.
            targetPaper?.paperRecord =
                it?.let { PaperRecord(it.totalCount, it.answerCount, it.quesIndex, it.useTime) }
            val targetPaperIndex = papers?.indexOf(targetPaper) ?: -1
            if (targetPaperIndex != -1) viewNotify { refreshPaperItem(targetPaperIndex) }
        }
    }
}
