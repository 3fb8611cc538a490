/*
 * Declares the contract for a paper's question data. init takes the PaperDetail and last answer,
 * and generateModel builds the QuestionModel list. The other members read counts, drafts, marks,
 * options and photo paths keyed by question id, and save, clear or check the paper record for
 * submission. Suspend members must be called from a coroutine.
 */
package com.elrelio.logic.module.question_v2.utils

import com.elrelio.logic.module.question_v2.model.QuestionModel
import com.elrelio.service_lib.api.bean.Option
import com.elrelio.service_lib.api.bean.PaperDetail

interface QuestionBankProcessor {

    fun isSingleSubjective(): Boolean

    val indexMap: Map<Int, Int>

    fun shouldSaveRecord(): Boolean

    suspend fun isFinishedAllAnswer(): Boolean

    suspend fun refreshQuesDraftsAndMarks()

    fun totalCount(): Int

    fun unSignCount(): Int

    fun checkSubjectiveIsAnswer(): Boolean

    suspend fun checkPaperForSubmit(): Int

    suspend fun checkSubmitQuesCount(): Int

    suspend fun fetchNowDetail(): PaperDetail?

    fun lastTimeQuesId(): Pair<Int, Int>?

    suspend fun savePaperRecord(): Int

    suspend fun clearPaperRecord(): Boolean

    fun fetchPaperName(): String

    fun updatePaperTime(timeLong: Int)

    suspend fun updateCollect(quesId: Int, flag: Boolean)

    fun syncOptionList(quesId: Int, optionList: MutableList<Option>)

    fun fetchOptionList(quesId: Int): List<Option>?

    /**
     * 获取所有题目，生成 QuestionModel
     */
    suspend fun generateModel(): List<QuestionModel>

    /**
     * 获取当前题目 草稿
     */
    suspend fun fetchQuesDraft(quesId: Int): String

    fun saveMaker(quesId: Int, textMark: String)

    fun updateSubjectivePgFlag(flag: Int)

    fun savePhotoPath(quesId: Int, remoteOCRPath: List<String>?, localOCRPath: List<String>?)

    fun useAICorrection(quesId: Int): Boolean

    suspend fun init(detail: PaperDetail, lastAnswer: Int?)

    /**
     * The empty companion lets factories such as default() be written as extensions and called as
     * QuestionBankProcessor.default(...).
     */
    companion object
}
