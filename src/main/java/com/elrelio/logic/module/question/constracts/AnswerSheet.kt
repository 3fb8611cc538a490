/*
 * Shared answer store for one paper, keyed by question id. Call initAnswers first, since until
 * then and after destroy the map is null, so add, remove and find do nothing or return null.
 * addAnswer also notifies the one registered callback, and a later registration replaces it.
 */
package com.elrelio.logic.module.question.constracts

import com.elneren.common.util.logD
import com.elrelio.service_lib.api.bean.PaperDetail
import com.elrelio.service_lib.api.bean.QuesAnswer

object AnswerSheet {

    /**
     * A later answer with the same quesId overwrites the earlier one.
     */
    private var answerSheetMap: HashMap<Int, QuesAnswer>? = null
    private var answerCallback: ((QuesAnswer) -> Unit)? = null

    fun initAnswers(paperDetail: PaperDetail) {
        logD("initAnswers")
        // The old map is cleared before it is replaced, so a caller still holding it from
        // getAnswers sees it empty.
        answerSheetMap?.clear()
        answerSheetMap = HashMap()
        paperDetail.titleList.forEach { titleItem ->
            titleItem.quesList.forEach { quesItem ->
                quesItem.answerList.forEach { answerItem ->
                    answerSheetMap?.let {
                        it[answerItem.quesId] = answerItem
                    }
                }

            }
        }
    }

    fun getAnswers(): HashMap<Int, QuesAnswer>? {
        return answerSheetMap
    }

    fun addAnswer(answer: QuesAnswer) {
        answerSheetMap?.let {
            it[answer.quesId] = answer
        }

        // The callback runs even when the map is null, so an answer can be reported without being
        // stored.
        answerCallback?.let {
            it(answer)
        }

    }

    fun removeAnswer(quesId: Int?) {
        quesId?.let { ques ->
            answerSheetMap?.let {
                it.remove(ques)
            }
        }
    }

    fun findAnswer(quesId: Int?): QuesAnswer? {
        quesId?.let { ques ->
            answerSheetMap?.let {
                return it[ques]
            }
        }
        return null
    }

    fun clearAnswer() {
        answerSheetMap?.clear()
    }

    fun addAnswerCallback(callback: (QuesAnswer) -> Unit) {
        this.answerCallback = callback
    }

    fun destroy() {
        clearAnswer()
        answerSheetMap = null
        answerCallback = null
    }

}
