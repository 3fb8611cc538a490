/*
 * Saves a knowledge or random practice paper record, then writes one question mark for each
 * question that has a draft, a remark, or both.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.service_lib.api.bean.PaperDetail

internal suspend fun saveKnowledgeAndRandomPracticePaperRecordTask(paperDetail: PaperDetail,
                                                                   lastAnswerId: Int,
                                                                   lastAnswerIndex: Int,
                                                                   examType: Int,
                                                                   quesDraftMap: Map<Int, String>,
                                                                   quesMarkMap: Map<Int, String>) {
    PaperRecordUtils.saveKnowledgeAndRandomPracticePaperRecord(paperDetail, lastAnswerId, lastAnswerIndex, examType)
    // Ids from the draft map come first, then ids found only in the mark map. contains() keeps
    // each id once, so drafts {3,5} and marks {5,7} give [3,5,7].
    val ids = ArrayList<Int>()
    for ((key) in quesDraftMap) {
        if (!ids.contains(key)) {
            ids.add(key)
        }
    }
    for ((key) in quesMarkMap) {
        if (!ids.contains(key)) {
            ids.add(key)
        }
    }
    for (id in ids) {
        // A question absent from one map gets "" for that side, so question 7 above is saved with
        // empty content and its remark.
        val content = quesDraftMap[id] ?: ""
        val remark = quesMarkMap[id] ?: ""
        PaperRecordUtils.saveQuesMark(paperDetail, id, content, remark)
    }
}
