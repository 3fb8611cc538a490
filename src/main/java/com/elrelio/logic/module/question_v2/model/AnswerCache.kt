/*
 * Holds answer records in memory for a question session, keyed by parent question id, with a list
 * of answer entities for each. One shared instance comes from get(), and initAnswerCache should
 * run first, because the store type it records decides whether the map is cleared and whether the
 * last answered id is tracked. Records enter through save. After that, update, find and remove
 * look them up by the id that amendQuesId builds from the parent and child ids.
 */
package com.elrelio.logic.module.question_v2.model

import android.os.Build
import com.elrelio.logic.module.question_v2.utils.amendQuesId
import com.elrelio.logic.module.question_v2.utils.isChildId
import com.elrelio.service_lib.api.bean.QuesAnswer
import java.util.concurrent.ConcurrentHashMap

/**
 * @description: 答题数据缓存
 */
class AnswerCache private constructor() {
    //key为 quesId value为对应题所有的答题记录
    private val quesAnswerMap = ConcurrentHashMap<Int, MutableList<QuesAnswerEntity>>()
    /**
     * Set by initAnswerCache. While it is STORE_TYPE_RECOMMEND_TRAIN, neither initAnswerCache nor
     * saveLastAnswerQuesId touches the map or lastQuesAnswerId, so earlier records carry over into
     * the new session.
     */
    private var quesStoreType: QuesStoreType? = null

    //最后答题的Id
    private var lastQuesAnswerId: Int? = null

    /**
     * 初始化缓存
     */
    fun initAnswerCache(quesId: Int?, quesStoreType: QuesStoreType) {
        this.quesStoreType = quesStoreType
        if (quesStoreType != QuesStoreType.STORE_TYPE_RECOMMEND_TRAIN) {
            quesAnswerMap.clear()
            lastQuesAnswerId = quesId
        }
    }

    /**
     * 保存最后答题的quesId
     */
    fun saveLastAnswerQuesId(quesId: Int?) {
        if (quesStoreType != QuesStoreType.STORE_TYPE_RECOMMEND_TRAIN) {
            lastQuesAnswerId = quesId
        }
    }

    fun save(quesId: Int, answer: List<QuesAnswer>) {
        // Replaces any list already held for quesId rather than merging into it; a null
        // isSaveErrorReason is stored as false.
        quesAnswerMap[quesId] = answer.map {
            QuesAnswerEntity(
                it.quesId,
                it.userSign,
                it.excludeSigns?.toMutableList(),
                it.doubt,
                it.timeLong,
                it.foldResolve,
                it.subjectivePgStatus,
                it.userScore,
                it.score,
                it.scoreAvg,
                it.scoreMax,
                it.result,
                it.errorReasonList,
                it.isSaveErrorReason ?: false
            )
        }.toMutableList()
    }

    /**
     * 更新一条答题记录
     */
    fun update(
        quesId: Int,
        childId: Int,
        quesAnswers: QuesAnswerEntity
    ) {
        val catchUpdateId = amendQuesId(quesId, childId)
        // index is null when no list is stored for quesId or no entry matches, and in that
        // case nothing is written.
        val index = quesAnswerMap[quesId]?.indexOfFirst { it.quesId == catchUpdateId }?.takeIf { it >= 0 }
        if (index != null) {
            quesAnswerMap[quesId]?.set(index, quesAnswers)
        }

    }

    fun update(
        quesId: Int,
        childId: Int,
        updater: QuesAnswerEntity.() -> Unit
    ) {
        val catchUpdateId = amendQuesId(quesId, childId)
        val index = quesAnswerMap[quesId]?.indexOfFirst { it.quesId == catchUpdateId }?.takeIf { it >= 0 }
        if (index != null) {
            // Edits the stored entity in place, so lists returned earlier by findList see the
            // change without another save.
            updater(quesAnswerMap[quesId]?.get(index)!!)
        }
    }


    /**
     * 查找答题记录
     */
    fun find(quesId: Int, quesChildId: Int): QuesAnswerEntity? {
        val catchFindId = amendQuesId(quesId, quesChildId)
        return quesAnswerMap[quesId]?.find { it.quesId == catchFindId }
    }

    /**
     * 查找答题记录
     */
    fun findList(quesId: Int): MutableList<QuesAnswerEntity> {
        // The fallback list is never put into the map, so adding to it caches nothing.
        return quesAnswerMap[quesId] ?: mutableListOf()
    }

    fun findAll(): List<QuesAnswerEntity> {
        // Flattens every list into a new list whose order follows the map's iteration, not the
        // order of answering.
        val resultList = mutableListOf<QuesAnswerEntity>()
        quesAnswerMap.forEach { (key: Int, value: MutableList<QuesAnswerEntity>) ->
            resultList.addAll(value)
        }
        return resultList
    }


    /**
     * 删除答题记录数据
     */
    fun remove(quesId: Int, quesChildId: Int) {
        val isChild = isChildId(quesChildId)
        // Child entries are matched against quesChildId directly, without amendQuesId. removeIf
        // needs API 24, so on older devices child records are left in place.
        if (isChild && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            quesAnswerMap[quesId]?.removeIf { it.quesId == quesChildId }
        }
        if (!isChild) {
            // A non-child id drops the whole list stored for quesId.
            quesAnswerMap.remove(quesId)
        }
    }


    fun findLastAnswer(): Int? {
        return lastQuesAnswerId
    }

    companion object {
        private var _answerCache: AnswerCache? = null

        fun get(): AnswerCache {
            // The first call creates the instance and keeps it; every later call returns that same
            // instance.
            return _answerCache ?: AnswerCache().also {
                _answerCache = it
            }
        }
    }
}
