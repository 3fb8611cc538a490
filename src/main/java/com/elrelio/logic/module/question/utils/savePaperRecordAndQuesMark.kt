/*
 * Saves a paper's progress record, then one mark entry per question that has a draft, a text mark,
 * or both.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.service_lib.api.bean.PaperDetail

internal suspend fun savePaperRecordAndQuesMark(paperDetail : PaperDetail, lastAnswerId : Int, lastAnswerIndex : Int,
                                       examType : Int, quesDraftMap : Map<Int,String>, quesMarkMap : Map<Int,String>
){
    PaperRecordUtils.savePaperRecord(paperDetail,lastAnswerId,lastAnswerIndex,examType)
    // Keys from both maps are merged without repeats: drafts {3:a} and marks {3:b, 5:c} give ids
    // [3, 5].
    val idRecords = ArrayList<Int>()
    quesDraftMap.forEach {
        if(!idRecords.contains(it.key)){
            idRecords.add(it.key)
        }
    }

    quesMarkMap.forEach {
        if(!idRecords.contains(it.key)){
            idRecords.add(it.key)
        }
    }
    idRecords.forEach {
        // Id 5 above then saves an empty draft with mark c.
        val draft = quesDraftMap[it] ?: ""
        val textMark = quesMarkMap[it] ?: ""
        PaperRecordUtils.saveQuesMark(paperDetail,it,draft,textMark)
    }
   
}
