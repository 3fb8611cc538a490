/*
 * Loads a subject's knowledge tree from the server, marks the node that holds the newest practice
 * record (from the server or the local database), and opens the branches that lead to it. It also
 * flattens the visible nodes for the view. knowledge() fetches the tree, then on the IO dispatcher
 * runs syncKnowledge before diffKnowledge, because the flattening reads the isExpanded flags that
 * the sync sets. Random-practice and per-knowledge exam records are read and deleted through
 * PaperRecordUtils, and results reach the view through viewNotify. Callers set subjectId before
 * any request, because every call reads it.
 */
package com.elrelio.logic.module.question.constracts

import com.blankj.utilcode.util.GsonUtils
import com.elrelio.logic.database_lib.PaperRecordModel
import com.elrelio.logic.database_lib.coroutine.sqlExecute
import com.elrelio.logic.module.question.utils.PaperRecordUtils
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.service_lib.api.bean.KnowSpecialTree
import com.elrelio.service_lib.api.bean.PaperDetail
import com.elrelio.service_lib.api.bean.Subject
import com.elrelio.service_lib.api.bean.setItemType
import com.elrelio.service_lib.client.ApiClient
import com.elneren.common.util.toastShort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuesPagerPresenter(view: QuesPagerView) : BaseRCPresenter<QuesPagerView>(view) {

    var subject: Subject? = null
    /**
     * Sent to every API call and parsed with toIntOrNull for the record helpers, so a non-numeric
     * value makes the random-practice methods do nothing.
     */
    var subjectId: String = ""
    var subjectName: String = ""
    var quesBankId: Int = 0
    var knowledgeData: KnowSpecialTree? = null
    /**
     * Holds the first random-practice record found, or null when none exists or after deletion;
     * deleteRandomPracticeRecord reads it to find the photos to remove.
     */
    var randomPracticeRecord: PaperRecordModel? = null
    /**
     * Cleared by syncRandomPracticeRecord as soon as it starts a reload.
     */
    var needRefreshRandom: Boolean = false
    /**
     * Cleared in knowledge() only when the server returns a non-null tree.
     */
    var needRefreshKnowledge: Boolean = false

    fun knowledge() {
        request({
            ApiClient.retrofit().specialTree(subjectId)
        }, { comResp ->
            if (comResp.data == null) {
                viewNotify {
                    provideKnowledge(null)
                }
            } else {
                needRefreshKnowledge = false
                launch(Dispatchers.IO) {
                    comResp.data?.subList = comResp.data?.subList.setItemType().toMutableList()
                    knowledgeData = comResp.data
                    syncKnowledge()
                    if (knowledgeData != null) {
                        // The top-level list is replaced by every visible node in display order;
                        // for example, top nodes A (expanded, children a1 and a2) and B
                        // (collapsed) become [A, a1, a2, B].
                        comResp.data?.subList = diffKnowledge().toMutableList()
                    }
                    viewNotifyMain {
                        provideKnowledge(knowledgeData)
                    }
                }
            }

        })
    }

    private suspend fun syncKnowledge() {
        if (knowledgeData == null) {
            viewNotifyMain { provideKnowledge(null) }
            return
        }
        // depth-first search for the first local paper record among the knowledge nodes
        suspend fun findPaperRecord(subList: List<KnowSpecialTree>?): PaperRecordModel? {
            subList?.forEach {
                val queryPaperRecordByKnowId =
                    sqlExecute { cMbaDao.queryPaperRecordByKnowId(it.knowSpecialId) }
                val paperRecordModel = queryPaperRecordByKnowId?.firstOrNull()
                paperRecordModel?.let {
                    return it
                } ?: findPaperRecord(it.subList)?.let {
                    return it
                }
            }
            return null
        }
        // marks whether the newer record of a node is the server one or the local one
        fun checkRecord(
            paperRecord: PaperRecordModel?,
            serviceTimestamp: Long,
            recordTimestamp: Long,
            data: KnowSpecialTree
        ) {
            if (paperRecord != null) {
                // With a local record, equal timestamps set neither flag; without one,
                // serviceRecord also needs a lastKnowSpecialId other than 0.
                data.serviceRecord = data.knowSpecialId == knowledgeData!!.lastKnowSpecialId &&
                        serviceTimestamp > recordTimestamp
                data.recorded = data.knowSpecialId == paperRecord.knowId &&
                        recordTimestamp > serviceTimestamp
            } else {
                data.serviceRecord = data.knowSpecialId == knowledgeData!!.lastKnowSpecialId &&
                        knowledgeData!!.lastKnowSpecialId != 0
                data.recorded = false
            }
        }
        // Only the first record found depth-first is compared. For example, with a server time of
        // 200 and a local time of 150, only the node whose id equals lastKnowSpecialId gets
        // serviceRecord, and no node gets recorded.
        withContext(Dispatchers.IO) {
            val oriRecord = findPaperRecord(knowledgeData?.subList)
            val paperDetail = GsonUtils.fromJson(oriRecord?.paperDetail, PaperDetail::class.java)
            // When no record exists or it has no save time, the local time is 0, so any positive
            // server time wins.
            val recordSaveTimestamp = paperDetail?.lastRecordSaveTime ?: 0L
            val serviceTimestamp = knowledgeData!!.lastUploadTimestamp

            // Only three levels are marked. A second-level node opens when one of its children is
            // marked. A top node also opens when a child is open, so the path down to a marked
            // third-level node is shown.
            knowledgeData?.subList?.forEach {
                checkRecord(oriRecord, serviceTimestamp, recordSaveTimestamp, it)
                it.subList?.forEach {
                    checkRecord(oriRecord, serviceTimestamp, recordSaveTimestamp, it)
                    it.subList?.forEach {
                        checkRecord(oriRecord, serviceTimestamp, recordSaveTimestamp, it)
                    }
                    it.isExpanded = it.subList?.any { it.recorded || it.serviceRecord } ?: false
                }
                it.isExpanded = it.subList?.any { it.isExpanded || it.recorded || it.serviceRecord } ?: false
            }
        }
    }

    fun syncRandomPracticeRecord() {
        // The flag is cleared at once, before the launched lookup finishes.
        subjectId.toIntOrNull()?.run {
            launch {
                PaperRecordUtils.getRandomPracticePaperRecord(this@run)
                    ?.getOrNull(0)
                    .also {
                        randomPracticeRecord = it
                    }
                viewNotify {
                    provideRefreshRandomPracticeRecord(randomPracticeRecord)
                }
            }
            needRefreshRandom = false
        }
    }

    fun deleteRandomPracticeRecord(callback: () -> Unit) {
        subjectId.toIntOrNull()?.run {
            launch {
                // The current record's photos are removed before the record and its question marks
                // are deleted; the callback runs only after the field and the view are cleared.
                PaperRecordUtils.deleteSubjectiveQuesPhoto { randomPracticeRecord }
                PaperRecordUtils.deleteRandomPracticePaperRecordAndQuesMarks(
                    this@run, 0
                ) {
                    randomPracticeRecord = null
                    viewNotify {
                        provideRefreshRandomPracticeRecord(null)
                    }
                    callback()
                }
            }
        }
    }

    fun deleteSubjectExamRecord(knowId: Int) {
        launch {
            // The record is looked up by knowId so that its photos can be removed before its rows
            // are deleted.
            PaperRecordUtils.deleteSubjectiveQuesPhoto {
                PaperRecordUtils.getPaperRecordByKnowId(knowId)
            }
            sqlExecute {
                cMbaDao.deletePaperRecordByKnowId(knowId)
            }
            knowledge()
        }
    }

    fun quesBankBanner() {
        request({
            ApiClient.retrofit().quesBankBanner(subjectId)

        }, {
            viewNotify {
                provideQuesBankBanner(it.data)
            }
        })
    }

    private suspend fun diffKnowledge(): List<KnowSpecialTree> = withContext(Dispatchers.IO) {
        val unExpandList = ArrayList<KnowSpecialTree>()
        // Builds the list in pre-order: every node at a level is added, and its children are
        // visited only when it is expanded and has children.
        fun checkExpand(unExpandList: ArrayList<KnowSpecialTree>, subList: List<KnowSpecialTree>?) {
            subList?.forEach {
                unExpandList.add(it)
                if (it.isExpanded && !it.subList.isNullOrEmpty()) {
                    checkExpand(unExpandList, it.subList)
                }
            }
        }
        checkExpand(unExpandList, knowledgeData?.subList)
        return@withContext unExpandList
    }

    fun checkQuesExist(knowSpecialId: String, enableCache: Boolean, succ: () -> Unit) {
        // with the cache enabled the server check is skipped
        if (enableCache) {
            succ()
            return
        }

        request({
            ApiClient.retrofit().knowSpecialPaperCheck(knowSpecialId, subjectId)
        }, {
            // A null or empty message means the check passed and succ runs; otherwise the message
            // is shown and the tree is reloaded, which the failure callback also does.
            if (it.data.isNullOrEmpty()) {
                succ()
                return@request
            }
            toastShort(it.data)
            knowledge()

        }, {
            knowledge()
        })
    }
}
