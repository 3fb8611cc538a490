/*
 * Loads a subject's three-level knowledge-point tree and the random-practice record, matches both
 * against locally stored paper records, and pushes the results to the view. knowledge() fetches
 * the tree. syncKnowledge() then marks which nodes hold a local or a server record and expands
 * their ancestors. diffKnowledge() flattens the tree into the visible rows. Deleting records
 * removes local data and either reloads the tree or notifies the view directly. The needRefresh
 * flags are reset once a reload has been started.
 */
package com.elrelio.logic.module.gk.constracts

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

class GKQuesPagerPresenter(view: GKQuesPagerView) : BaseRCPresenter<GKQuesPagerView>(view) {

    //学科ID
    var subjectId: String = ""
    //标题
    var subjectName: String = ""
    //学科
    var subject: Subject? = null
    //题库id
    var quesBankId: Int = 0

    //是否需要刷新随机做题记录
    var needRefreshRandom: Boolean = false
    //是否需要刷新知识点做题记录
    var needRefreshKnowledge: Boolean = false

    //知识点列表
    var knowledgeData: KnowSpecialTree? = null

    //随机做题记录
    var randomPracticeRecord: PaperRecordModel? = null

    /**
     * A null tree is reported as null to the view. Otherwise the tree is marked and flattened off
     * the main thread. resp.data.subList is then replaced by the flat list of visible rows, so the
     * object given to the view no longer holds the top-level tree.
     */
    fun knowledge() {
        request({ ApiClient.retrofit().specialTree(subjectId) }, success = { resp ->
            if (resp.data == null) {
                viewNotify {
                    provideKnowledge(null)
                }
                return@request
            }
            needRefreshKnowledge = false
            // setItemType must run before marking, and marking must run before flattening, because
            // checkExpand reads the isExpanded flags that syncKnowledge sets.
            launch(Dispatchers.IO) {
                resp.data?.subList = resp.data?.subList.setItemType().toMutableList()
                this@GKQuesPagerPresenter.knowledgeData = resp.data
                syncKnowledge()
                if (knowledgeData != null)
                    resp.data?.subList = diffKnowledge().toMutableList()
                viewNotifyMain {
                    provideKnowledge(knowledgeData)
                }
            }
        })
    }

    /**
     * 同步学生做题记录和知识点列表
     */
    private suspend fun syncKnowledge() {
        if (knowledgeData == null) {
            viewNotifyMain {
                provideKnowledge(null)
            }
            return
        }
        withContext(Dispatchers.IO) {
            val paperRecord = findPaperRecord(knowledgeData?.subList)
            // The record's paperDetail JSON supplies lastRecordSaveTime. When there is no record
            // or no such field, 0 is used, so any positive upload timestamp counts as newer.
            val paperDetail = GsonUtils.fromJson(paperRecord?.paperDetail, PaperDetail::class.java)
            val recordSaveTime = paperDetail?.lastRecordSaveTime ?: 0
            val uploadTimeStamp = knowledgeData!!.lastUploadTimestamp
            knowledgeData?.subList?.forEach { lv1 ->
                checkRecord(paperRecord, uploadTimeStamp, recordSaveTime, lv1)
                lv1.subList?.forEach { lv2 ->
                    checkRecord(paperRecord, uploadTimeStamp, recordSaveTime, lv2)
                    lv2.subList?.forEach { lv3 ->
                        checkRecord(paperRecord, uploadTimeStamp, recordSaveTime, lv3)
                    }
                    // A node is expanded when any child is marked, and level one also expands when
                    // a child is expanded. A marked third-level node therefore opens both of its
                    // ancestors.
                    lv2.isExpanded =
                        lv2.subList?.any { it.recorded || it.serviceRecord } ?: false
                }
                lv1.isExpanded =
                    lv1.subList?.any { it.isExpanded || it.recorded || it.serviceRecord } ?: false
            }
        }

    }

    /**
     * 标记知识点的做题记录状态
     * 有本地记录时：
     * ① 该知识点为lastKnowSpecialId且上传时间戳大于本地记录保存时间，标记为服务端记录
     * ② 该知识点为本地记录的知识点且本地记录保存时间大于上传时间戳，标记为本地记录
     * 无本地记录时：
     * ① 该知识点为lastKnowSpecialId且lastKnowSpecialId不为0，标记为服务端记录
     */
    private fun checkRecord(
        paperRecord: PaperRecordModel?,
        uploadTimeStamp: Long,
        recordSaveTime: Long,
        lv: KnowSpecialTree
    ) {
        val lvKnowSpecId = lv.knowSpecialId
        // Example with a local record: upload time 200 and save time 150 mark the server's
        // lastKnowSpecialId node as serviceRecord, and the record's own node is not marked
        // recorded. With equal times, neither flag is set.
        val lastKnowSpecId = knowledgeData?.lastKnowSpecialId!!
        if (paperRecord != null) {
            // 上传时间戳大，改为true
            lv.serviceRecord = lvKnowSpecId == lastKnowSpecId && uploadTimeStamp > recordSaveTime

            // 本地记录时间戳大当前项变为完成
            lv.recorded = lvKnowSpecId == paperRecord.knowId && recordSaveTime > uploadTimeStamp
        } else {
            lv.serviceRecord = lvKnowSpecId == lastKnowSpecId && lastKnowSpecId != 0
            lv.recorded = false
        }
    }

    /**
     * 找当前知识点下最靠前的一个非空本地数据
     * 当前项无数据时继续查找其下层，发现有数据就返回
     */
    private suspend fun findPaperRecord(orderList: List<KnowSpecialTree>?): PaperRecordModel? {
        // The search is depth-first and checks each node before its children, with one database
        // query per visited node. It stops at the first node that has a local record.
        orderList?.forEach { lv ->
            val paperRecord = sqlExecute {
                cMbaDao.queryPaperRecordByKnowId(lv.knowSpecialId)
            }?.firstOrNull()
            (paperRecord ?: findPaperRecord(lv.subList))?.run {
                return this
            }
        }
        return null
    }


    /**
     * 同步随机做题记录
     */
    fun syncRandomPracticeRecord() {
        // A subject id that is not numeric returns early, and needRefreshRandom then stays
        // unchanged.
        val subjectId = subjectId.toIntOrNull()
        subjectId ?: return
        launch {
            randomPracticeRecord =
                PaperRecordUtils.getRandomPracticePaperRecord(subjectId)?.firstOrNull()
            viewNotify {
                provideRefreshRandomPracticeRecord(randomPracticeRecord)
            }
        }
        // The flag is cleared as soon as the coroutine is launched, before the record has been
        // read.
        needRefreshRandom = false
    }

    fun deleteRandomPracticeRecord(callback: () -> Unit) {
        val subjectId = subjectId.toIntOrNull()
        subjectId ?: return
        launch {
            // The record's photos are deleted first, while randomPracticeRecord still points at
            // it. The field is set to null only in the completion callback.
            PaperRecordUtils.deleteSubjectiveQuesPhoto { randomPracticeRecord }
            PaperRecordUtils.deleteRandomPracticePaperRecordAndQuesMarks(subjectId, 0) {
                randomPracticeRecord = null
                viewNotify {
                    provideRefreshRandomPracticeRecord(null)
                }
                callback.invoke()
            }
        }
    }

    /**
     * Photos are looked up by knowId before the paper record is deleted, since that lookup needs
     * the record. The tree is reloaded only once the record is gone.
     */
    fun deleteSubjectExamRecord(knowId: Int) {
        launch {
            PaperRecordUtils.deleteSubjectiveQuesPhoto {
                PaperRecordUtils.getPaperRecordByKnowId(knowId)
            }
            sqlExecute {
                cMbaDao.deletePaperRecordByKnowId(knowId)
            }
            //刷新知识点列表
            knowledge()
        }
    }


    fun quesBankBanner() {
        request({
            ApiClient.retrofit().quesBankBanner(subjectId)
        }, success = {
            viewNotify {
                provideQuesBankBanner(it.data)
            }
        })
    }

    /**
     * The flat list is built on the IO dispatcher from the tree that syncKnowledge has already
     * marked.
     */
    private suspend fun diffKnowledge(): List<KnowSpecialTree> {
        return withContext(Dispatchers.IO) {
            val newList = mutableListOf<KnowSpecialTree>()
            checkExpand(newList, knowledgeData?.subList)
            return@withContext newList
        }
    }

    /**
     * Example: an expanded A with children B and D, where B is collapsed with child C, gives the
     * list A, B, D.
     */
    private fun checkExpand(newList: MutableList<KnowSpecialTree>, origin: List<KnowSpecialTree>?) {
        origin?.forEach { lv ->
            newList.add(lv)
            if (lv.isExpanded)
                checkExpand(newList, lv.subList)
        }
    }

    /**
     * With enableCache set, succ runs with no network check. Otherwise empty or null data means
     * questions exist. A non-empty message is shown as a toast and the tree is reloaded, and a
     * failed request also reloads it.
     */
    fun checkQuesExist(knowSpecialId: String, enableCache: Boolean, succ: () -> Unit) {
        if (enableCache) {
            succ()
            return
        }
        request({
            ApiClient.retrofit().knowSpecialPaperCheck(knowSpecialId, subjectId)
        }, {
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
