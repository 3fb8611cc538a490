/*
 * Saves, loads and deletes exam progress in the local database through cMbaDao. Each record
 * stores the whole PaperDetail as Gson JSON, along with answer counts, the resume position and the
 * elapsed time. One mark row holds each question's draft and text mark. The public save and
 * delete methods group several DAO calls in one CMbaRepos.transaction block and then report
 * through callbacks. The private suspend helpers they call expect to run inside that block.
 * Readers come in a callback form built on CMbaRepos.query and a suspend form built on sqlExecute,
 * and most reduce the DAO list to its first row or null.
 */
package com.elrelio.logic.module.question.utils

import com.google.gson.Gson
import com.elrelio.logic.database_lib.PaperRecordModel
import com.elrelio.logic.database_lib.PaperRecordModelForList
import com.elrelio.logic.database_lib.QuesMarkModel
import com.elrelio.logic.database_lib.coroutine.CMbaRepos
import com.elrelio.logic.database_lib.coroutine.sqlExecute
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.service_lib.api.bean.PaperDetail
import com.elrelio.service_lib.api.bean.PaperSection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Singleton with no fields, so calls share no state beyond the database itself.
 */
object PaperRecordUtils {

    /**
     * 删除考点考试记录
     */
    fun deleteKnowPaper(knowId: Int, quesId: Int, failure: () -> Unit = {}, success: () -> Unit) {
        CMbaRepos.transaction({//这里添加多个sql语句
            // Removes records matching knowId with exam type 5, then passes knowId, 5 and quesId
            // to deleteQuesMark, both in the same transaction block.
            cMbaDao.deletePaperRecordByExamType(5, knowId)
            deleteQuesMark(knowId, 5, quesId)
        }, error = { failure() }, callback = success)
    }

    /**
     * 保存考试记录 + 新增答题标记
     */
    fun savePaperRecordAndQuesMark(
        paperDetail: PaperDetail,
        lastAnswerId: Int,
        lastAnswerIndex: Int,
        examType: Int,
        quesDraftMap: Map<Int, String>,
        quesMarkMap: Map<Int, String>,
        success: () -> Unit,
        failure: () -> Unit
    ) {
        // The record and all its marks are written in one transaction block; the error lambda maps
        // to failure and the trailing block to success.
        CMbaRepos.transaction({//这里添加多个sql语句
            savePaperRecord(
                paperDetail, lastAnswerId, lastAnswerIndex, examType
            )
            // Each question goes in as one insert carrying both its draft and its text mark; a
            // value missing from either map is stored as empty.
            (quesDraftMap.keys + quesMarkMap.keys).forEach { quesId ->
                saveQuesMark(paperDetail, quesId, quesDraftMap[quesId], quesMarkMap[quesId])
            }
        }, error = { failure() }) {
            // Runs only from the trailing block, never from the error path.
            success()
        }
    }

    /**
     * 保存知识点与随机训练考试记录 + 新增答题标记
     */
    fun saveKnowledgeAndRandomPracticePaperRecord(
        paperDetail: PaperDetail,
        lastAnswerId: Int,
        lastAnswerIndex: Int,
        examType: Int,
        quesDraftMap: Map<Int, String>,
        quesMarkMap: Map<Int, String>,
        success: () -> Unit,
        failure: () -> Unit
    ) {
        CMbaRepos.transaction({//这里添加多个sql语句
            // With four arguments this resolves to the private suspend overload, not to this
            // eight-parameter method.
            saveKnowledgeAndRandomPracticePaperRecord(
                paperDetail, lastAnswerId, lastAnswerIndex, examType
            )
            (quesDraftMap.keys + quesMarkMap.keys).forEach { quesId ->
                saveQuesMark(paperDetail, quesId, quesDraftMap[quesId], quesMarkMap[quesId])
            }
        }, error = { failure() }) {
            success()
        }

    }

    /**
     * 保存考试记录 + 新增答题标记
     */
    fun savePaperRecordByQuesStoreType(
        paperDetail: PaperDetail,
        lastAnswerId: Int,
        lastAnswerIndex: Int,
        quesStoreType: Int,
        quesDraftMap: Map<Int, String>,
        quesMarkMap: Map<Int, String>,
        success: () -> Unit,
        failure: () -> Unit
    ) {
        CMbaRepos.transaction({//这里添加多个sql语句
            // Resolves to the private four-parameter overload; the record's examType and every
            // mark's examId both take quesStoreType.
            savePaperRecordByQuesStoreType(
                paperDetail, lastAnswerId, lastAnswerIndex, quesStoreType
            )
            (quesDraftMap.keys + quesMarkMap.keys).forEach { quesId ->
                saveQuesMarkByQuesStoreType(quesStoreType, quesId, quesDraftMap[quesId], quesMarkMap[quesId])
            }
        }, error = { failure() }) {
            success()
        }
    }


    /**
     * 保存考试记录
     */
    internal suspend fun savePaperRecord(
        paperDetail: PaperDetail, lastAnswerId: Int, lastAnswerIndex: Int, examType: Int
    ) {
        // Index 0 holds all answer slots and index 1 those with a non-empty userSign, as built by
        // getTotalAndAnswerCount.
        val totalAndAnswerCount = getTotalAndAnswerCount(paperDetail)
        val paperRecordModel = PaperRecordModel().apply {
            this.examId = paperDetail.examId
            roomId = paperDetail.examRoomId
            paperId = paperDetail.id
            knowId = paperDetail.knowSpecialId
            this.subject = paperDetail.subject
            // The full paper, including user answers, is kept as JSON; deleteSubjectiveQuesPhoto
            // later rewrites this same field.
            this.paperDetail = Gson().toJson(paperDetail)
            totalCount = totalAndAnswerCount[0]
            answerCount = totalAndAnswerCount[1]
            this.lastAnswerId = lastAnswerId
            quesIndex = lastAnswerIndex
            // timeLong is copied as is, so the caller must update it before saving.
            useTime = paperDetail.timeLong
            this.examType = examType
        }

        // The record is built fresh on every save, so fields not set here keep PaperRecordModel
        // defaults.
        cMbaDao.insertPaperRecord(paperRecordModel)
    }

    /**
     * 保存考试记录（考点|随机）
     */
    internal suspend fun saveKnowledgeAndRandomPracticePaperRecord(
        paperDetail: PaperDetail, lastAnswerId: Int, lastAnswerIndex: Int, examType: Int
    ) {
        val totalAndAnswerCount = getTotalAndAnswerCount(paperDetail)
        val paperRecordModel = PaperRecordModel().apply {
            // Unlike savePaperRecord, examId is filled from subject and roomId from knowSpecialId,
            // while saveQuesMark still keys marks by paperDetail.examId.
            this.examId = paperDetail.subject
            roomId = paperDetail.knowSpecialId
            paperId = paperDetail.id
            knowId = paperDetail.knowSpecialId
            subject = paperDetail.subject
            this.paperDetail = Gson().toJson(paperDetail)
            this.totalCount = totalAndAnswerCount[0]
            this.answerCount = totalAndAnswerCount[1]
            this.lastAnswerId = lastAnswerId
            this.quesIndex = lastAnswerIndex
            this.useTime = paperDetail.timeLong
            this.examType = examType
        }

        cMbaDao.insertPaperRecord(paperRecordModel)
    }

    /**
     * 保存试卷记录
     */
    internal suspend fun savePaperRecordByQuesStoreType(
        paperDetail: PaperDetail, lastAnswerId: Int, lastAnswerIndex: Int, questionStoreType: Int
    ) {
        val totalAndAnswerCount = getTotalAndAnswerCount(paperDetail)
        // examId, roomId and knowId are left at their model defaults; only the store type, placed
        // in examType, ties this record to deletePaperRecordByQuesStoreType.
        val paperRecordModel = PaperRecordModel().apply {
            this.paperId = paperDetail.id
            this.subject = paperDetail.subject
            this.paperDetail = Gson().toJson(paperDetail)
            totalCount = totalAndAnswerCount[0]
            answerCount = totalAndAnswerCount[1]
            this.lastAnswerId = lastAnswerId
            quesIndex = lastAnswerIndex
            useTime = paperDetail.timeLong
            examType = questionStoreType
        }

        cMbaDao.insertPaperRecord(paperRecordModel)
    }

    /**
     * 删除试卷记录以及相关的笔记
     */
    fun deletePaperRecordByQuesStoreType(
        quesStoreType: Int, callback: () -> Unit
    ) {
        CMbaRepos.transaction({//这里添加多个sql语句
            // Records and marks of this type are removed in one block; callback fires on both
            // error and success, so the caller cannot tell them apart.
            cMbaDao.deletePaperRecordByExamType(quesStoreType, 0)
            cMbaDao.deleteQuesMarkByPaper(quesStoreType, 0, 0)
        }, error = { callback() }) {
            callback()
        }
    }

    /**
     * 删除笔记标记
     */
    internal suspend fun deleteQuesMarkByQuesStoreType(
        quesStoreType: Int
    ) {
        // Switches to Dispatchers.IO before the DAO delete.
        withContext(Dispatchers.IO) {
            cMbaDao.deleteQuesMarkByPaper(quesStoreType, 0, 0)
        }
    }

    /**
     * 保存笔记标记
     */
    internal suspend fun saveQuesMarkByQuesStoreType(
        quesStoreType: Int, quesId: Int, draft: String?, textMark: String?
    ) {
        withContext(Dispatchers.IO) {
            val quesMarkModel = QuesMarkModel().apply {
                // The store type is written into examId, the same value deleteQuesMarkByType
                // receives when these marks are removed.
                examId = quesStoreType
                this.quesId = quesId
                this.draft = draft ?: ""
                this.textMark = textMark ?: ""
            }

            cMbaDao.insertQuesMark(quesMarkModel)
        }
    }

    /**
     * 保存笔记标记
     */
    internal suspend fun saveQuesMark(
        paperDetail: PaperDetail, quesId: Int, draft: String?, textMark: String?
    ) {
        withContext(Dispatchers.IO) {
            val quesMarkModel = QuesMarkModel().apply {
                // Marks are keyed only by the paper's examId and the question id, the same pair
                // getQuesMark reads back.
                examId = paperDetail.examId
                this.quesId = quesId
                this.draft = draft ?: ""
                this.textMark = textMark ?: ""
            }

            cMbaDao.insertQuesMark(quesMarkModel)
        }
    }

    /**
     * 获得考试记录列表
     */
    fun getPaperRecords(
        paperSectionList: MutableList<PaperSection>, callback: () -> Unit
    ) {
        CMbaRepos.transaction({//这里添加多个sql语句
            // Each paper's paperRecord is set in place from its first matching row, or null.
            // Callback also runs on error, when the sections may be only partly filled.
            paperSectionList.forEach { paperSection ->
                paperSection.paperList.forEach { paper ->
                    paper.paperRecord = cMbaDao.queryPaperRecordForListById(paper.id).getOrNull(0)?.let {
                        com.elrelio.service_lib.api.bean.PaperRecord(it.totalCount, it.answerCount, it.quesIndex, it.useTime)
                    }
                }
            }
        }, error = { callback() }) {
            callback()
        }
    }

    /**
     * 获得考试记录
     */
    fun getPaperRecord(paperId: Int, callback: (PaperRecordModelForList?) -> Unit) {
        // The error path yields null and success passes the first row, so a failed query and a
        // missing record look the same to the caller.
        CMbaRepos.query({//这里添加多个sql语句
            cMbaDao.queryPaperRecordForListById(paperId)
        }, { callback(null) }) { callback(it.getOrNull(0)) }
    }

    /**
     * 获得考试记录
     */
    fun getPaperRecordById(paperId: Int, callback: (PaperRecordModel?) -> Unit) {
        CMbaRepos.query({//这里添加多个sql语句
            cMbaDao.queryPaperRecordById(paperId)
        }, { callback(null) }) { callback(it.getOrNull(0)) }
    }

    /**
     * 获得考试记录
     */
    suspend fun getPaperRecordsById(paperId: Int): List<PaperRecordModel>? = sqlExecute {//这里添加多个sql语句
        // Returns every row for the id, while the single-row overload below keeps only the first.
        cMbaDao.queryPaperRecordById(paperId)
    }

    /**
     * 获得考试记录
     */
    suspend fun getPaperRecordById(paperId: Int): PaperRecordModel? = sqlExecute {//这里添加多个sql语句
        // The ?. keeps a null from sqlExecute as null; otherwise an empty list gives null through
        // getOrNull(0).
        cMbaDao.queryPaperRecordById(paperId)
    }?.getOrNull(0)

    /**
     * 获得考试记录
     */
    fun getPaperRecordByKnowId(knowId: Int, callback: (PaperRecordModel?) -> Unit) {
        CMbaRepos.query({//这里添加多个sql语句
            cMbaDao.queryPaperRecordByKnowId(knowId)
        }, { callback(null) }) { callback(it.getOrNull(0)) }
    }

    /**
     * 获得考试记录
     */
    suspend fun getPaperRecordByKnowId(knowId: Int): PaperRecordModel? = sqlExecute {//这里添加多个sql语句
        cMbaDao.queryPaperRecordByKnowId(knowId)
    }?.getOrNull(0)

    /**
     * 获得考试记录
     */
    suspend fun getPaperRecordsByKnowId(knowId: Int): List<PaperRecordModel>? = sqlExecute {//这里添加多个sql语句
        cMbaDao.queryPaperRecordByKnowId(knowId)
    }

    /**
     * Parses a stored PaperDetail JSON, deletes the local photo folders of its subjective answers
     * and clears their image lists, and returns the JSON again (unchanged when it does not parse).
     */
    private fun paperDetailDeleteSubjectiveQuesPhoto(json: String): String {
        val detail = runCatching {
            com.blankj.utilcode.util.GsonUtils.fromJson(json, com.elrelio.service_lib.api.bean.PaperDetail::class.java)
        }.getOrNull() ?: return json
        detail.titleList.forEach { title ->
            title.quesList.forEach { question ->
                if (com.elrelio.logic.module.question_v2.model.isSubjectivityQuesType(question.quesType)) {
                    question.answerList.forEach { answer ->
                        answer.localImgList?.firstOrNull()?.let {
                            com.elrelio.logic.module.question_v2.utils.deleteSubjectivePhotoByDir(it)
                        }
                        answer.localImgList = null
                        answer.userSignImgList = null
                    }
                }
            }
        }
        return com.blankj.utilcode.util.GsonUtils.toJson(detail)
    }

    /**
     * 删除扫描记录
     */
    suspend fun deleteSubjectiveQuesPhoto(
        fetchPaperRecord: suspend () -> PaperRecordModel?
    ): PaperRecordModel? = withContext(Dispatchers.IO) {
        // The fetch runs on Dispatchers.IO, so a caller can pass a suspend DAO lookup such as
        // getPaperRecordById directly.
        val paperRecord = fetchPaperRecord()
        // The stored JSON goes through Utils.paperDetailDeleteSubjectiveQuesPhoto and its result
        // replaces it; with a null record the ?. skips the assignment.
        paperRecord?.let { it.paperDetail = paperDetailDeleteSubjectiveQuesPhoto(it.paperDetail) }
        // A non-null record is written back through insertPaperRecord and returned; null is
        // returned without touching the database.
        if (paperRecord != null) cMbaDao.insertPaperRecord(paperRecord)
        paperRecord
    }

    fun getRandomPracticePaperRecord(
        subjectId: Int, paperId: Int, callback: (PaperRecordModel?) -> Unit
    ) {
        CMbaRepos.query({//这里添加多个sql语句
            // Reports the first record for the subject, or null on an empty result or an error.
            cMbaDao.queryPaperRecordBySubjectIdAndExamType(subjectId, 13)
        }, { callback(null) }) { callback(it.getOrNull(0)) }
    }

    /**
     * 获得随机训练考试记录
     */
    suspend fun getRandomPracticePaperRecord(subjectId: Int): List<PaperRecordModel>? = sqlExecute {//这里添加多个sql语句
        cMbaDao.queryPaperRecordBySubjectIdAndExamType(subjectId, 13)
    }

    fun getPaperRecord(paperDetail: PaperDetail, callback: (PaperRecordModel?) -> Unit) {
        CMbaRepos.query({//这里添加多个sql语句
            // Looks up by the exam id, room id and paper id triple that savePaperRecord writes.
            cMbaDao.queryPaperRecordById(
                paperDetail.examId, paperDetail.examRoomId, paperDetail.id
            )
        }, { callback(null) }) { callback(it.getOrNull(0)) }
    }

    /**
     * 获得考点考试记录
     */
    fun getKnowledgeExamRecords(subject: Int, callback: (List<PaperRecordModel>?) -> Unit) {
        CMbaRepos.query({//这里添加多个sql语句
            // The whole list is passed on; on error the callback gets null.
            cMbaDao.queryPaperRecordBySubjectIdAndExamType(subject, 5)
        }, { callback(null) }) { callback(it) }
    }

    /**
     * 删除考点考试记录
     */
    fun deleteKnowledgeExamRecordsBySubject(subject: Int, callback: (() -> Unit)? = null) {
        CMbaRepos.delete({//这里添加多个sql语句
            // callback is optional and is invoked after both error and success.
            cMbaDao.deletePaperRecordBySubjectIdAndExamType(subject, 5)
        }, { callback?.invoke() }) { callback?.invoke() }
    }

    /**
     * 获得笔记标记
     */
    fun getQuesMark(paperDetail: PaperDetail, quesId: Int, callback: (QuesMarkModel?) -> Unit) {
        CMbaRepos.query({//这里添加多个sql语句
            cMbaDao.queryQuesMarkById(
                paperDetail.examId, 0, 0, quesId
            )
        }, { callback(null) }) { callback(it.getOrNull(0)) }
    }

    /**
     * 获得笔记标记
     */
    suspend fun getQuesMark(paperDetail: PaperDetail, quesId: Int): List<QuesMarkModel>? = sqlExecute {//这里添加多个sql语句
        cMbaDao.queryQuesMarkById(
            paperDetail.examId, 0, 0, quesId
        )
    }

    /**
     * 删除考试记录以及相关的笔记标记
     */
    fun deletePaperRecordAndQuesMarks(
        paperId: Int, examId: Int = 0, roomId: Int = 0, callback: () -> Unit
    ) {
        CMbaRepos.transaction({//这里添加多个sql语句
            // The defaults of 0 for examId and roomId reach both deletes, so callers that omit
            // them match only rows stored with 0 in those fields.
            deletePaperRecord(paperId, examId, roomId)
            deleteQuesMark(paperId, examId, roomId)
        }, error = { callback() }) {
            callback()
        }
    }

    /**
     * 删除考试记录以及相关的笔记标记
     */
    fun deleteRandomPracticePaperRecordAndQuesMarks(
        subjectId: Int, paperId: Int, callback: () -> Unit
    ) {
        CMbaRepos.transaction({//这里添加多个sql语句
            // With one Int argument, Kotlin prefers the private single-parameter deletePaperRecord
            // over the public one with defaults, so this removes exam type 13 records for the
            // subject.
            deletePaperRecord(subjectId)
            // Resolves to deleteQuesMark(paperId, 0, 0).
            deleteQuesMark(paperId)
        }, error = { callback() }) {
            callback()
        }
    }

    /**
     * 删除考试记录以及相关的笔记标记
     */
    fun deleteKnowledgePaperRecordAndQuesMarks(
        subjectId: Int, paperId: Int, callback: () -> Unit
    ) {
        CMbaRepos.transaction({//这里添加多个sql语句
            // Removes exam type 5 records for the subject, then marks for paperId with examId and
            // roomId 0.
            deleteKnowledgePaperRecord(subjectId)
            deleteQuesMark(paperId)
        }, error = { callback() }) {
            callback()
        }
    }

    /**
     * 删除考试记录
     */
    suspend fun deletePaperRecord(
        paperId: Int, examId: Int = 0, roomId: Int = 0
    ) {
        // The DAO takes examId, roomId, paperId in that order, unlike this method's parameter
        // order.
        cMbaDao.deletePaperRecordById(examId, roomId, paperId)
    }

    /**
     * 删除随机训练考试记录
     */
    suspend fun deleteRandomPracticePaperRecord(
        subjectId: Int
    ) {
        // Uses the same DAO call and exam type 13 as the private deletePaperRecord(subjectId).
        cMbaDao.deletePaperRecordBySubjectIdAndExamType(subjectId, 13)
    }

    /**
     * 删除考点考试记录
     */
    suspend fun deleteKnowledgePaperRecord(
        subjectId: Int
    ) {
        // Exam type 5 matches the value deleteKnowPaper passes.
        cMbaDao.deletePaperRecordBySubjectIdAndExamType(subjectId, 5)
    }

    /**
     * 删除考点考试记录
     */
    fun deleteKnowledgePaperRecord(
        examType: Int, knowSpecialId: Int, callback: () -> Unit
    ) {
        CMbaRepos.transaction({//这里添加多个sql语句
            // Here the exam type comes from the caller instead of the fixed 5 used by
            // deleteKnowPaper.
            cMbaDao.deletePaperRecordByExamType(examType, knowSpecialId)
        }, error = { callback() }) {
            callback()
        }
    }

    /**
     * 删除考试记录
     */
    private suspend fun deletePaperRecord(
        subjectId: Int
    ) {
        cMbaDao.deletePaperRecordBySubjectIdAndExamType(subjectId, 13)
    }

    /**
     * 删除笔记标记
     */
    suspend fun deleteQuesMark(
        paperId: Int, examId: Int = 0, roomId: Int = 0
    ) {
        withContext(Dispatchers.IO) {
            // Switches to Dispatchers.IO, then passes examId, roomId, paperId in the DAO's order.
            cMbaDao.deleteQuesMarkByPaper(examId, roomId, paperId)
        }
    }

    /**
     * 获得试卷试题的数量以及做的数量
     */
    private fun getTotalAndAnswerCount(paperDetail: PaperDetail): IntArray {
        var totalCount = 0
        var answerCount = 0
        // Counts answer entries, not questions. For example, 2 titles of 3 questions, each with
        // one answer and 4 of them with a non-empty userSign, give [6, 4]; a question with two
        // answer slots adds 2 to the total.
        paperDetail.titleList.forEach {
            it.quesList.forEach { ques ->
                ques.answerList.forEach { answer ->
                    totalCount++
                    if (answer.userSign.isNotEmpty()) answerCount++
                }
            }
        }
        // Callers read index 0 as totalCount and index 1 as answerCount; an empty titleList gives
        // [0, 0].
        return intArrayOf(totalCount, answerCount)
    }
}
