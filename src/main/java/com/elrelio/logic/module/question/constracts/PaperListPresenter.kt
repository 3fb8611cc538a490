/*
 * Loads a subject's paper sections and single-paper progress records for PaperListView. For exam
 * lists, the sections pass through PaperRecordUtils before the view is notified; other lists go to
 * the view at once.
 */
package com.elrelio.logic.module.question.constracts

import com.elneren.common.util.logD
import com.elrelio.logic.module.question.utils.PaperRecordUtils
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.PaperRecord
import com.elrelio.service_lib.client.ApiClient

class PaperListPresenter(view: PaperListView) : BaseRCPresenter<PaperListView>(view) {
    fun paperList(subjectId: String, sortType: String) {
        request({
            ApiClient.retrofit().paperList(subjectId, sortType, "")
        }, { resp ->
            if (PaperListType.type == PaperListType.EXAM) {
                PaperRecordUtils.getPaperRecords(resp.data.toMutableList()) {
                    viewNotify { providePaperList(resp.data) }
                }
            } else {
                viewNotify { providePaperList(resp.data) }
            }
        }, { it.toast() }, loading = false)
    }

    fun paperRecord(paperId: Int) {
        // Copies a stored record into a PaperRecord, or passes null when none exists; paperId goes
        // along so the view knows which paper it belongs to.
        PaperRecordUtils.getPaperRecord(paperId) { it ->
            val data = if (it != null) {
                PaperRecord(
                    it.totalCount,
                    it.answerCount,
                    it.quesIndex,
                    it.useTime
                )
            } else {
                null
            }
            logD(data)
            viewNotify { providePaperRecord(paperId, data) }
        }
    }
}
