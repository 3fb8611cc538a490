/*
 * Follows the same flow as savePaperRecordAndQuesMark, but the record and every mark are keyed by
 * question store type instead of by the paper.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.service_lib.api.bean.PaperDetail

internal suspend fun savePaperRecordByQuesStoreType(paperDetail : PaperDetail, lastAnswerId : Int, lastAnswerIndex : Int,
                                       quesStoreType : Int, quesDraftMap : Map<Int,String>, quesMarkMap : Map<Int,String>
){
    PaperRecordUtils.savePaperRecordByQuesStoreType(paperDetail, lastAnswerId, lastAnswerIndex, quesStoreType)
    // Draft keys come first, then mark keys not yet listed, so each question id is saved once.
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
        // An id present in only one map gets an empty string for the other value.
        val draft = quesDraftMap[it] ?: ""
        val textMark = quesMarkMap[it] ?: ""
        PaperRecordUtils.saveQuesMarkByQuesStoreType(quesStoreType,it,draft,textMark)
    }
   
}
