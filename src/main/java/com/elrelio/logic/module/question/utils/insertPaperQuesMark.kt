/*
 * Builds a mark row for one question from the paper's exam id, exam room id and paper id, and
 * inserts it through cMbaDao, returning the DAO's result.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.QuesMarkModel
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.service_lib.api.bean.PaperDetail

internal fun insertPaperQuesMark(paperDetail : PaperDetail, quesId : Int,
                                 draft : String, textMark : String
): LongArray {
    val quesMark = QuesMarkModel(paperDetail.examId,paperDetail.examRoomId,
        paperDetail.id,quesId,draft,textMark)
    return cMbaDao.insertQuesMark(quesMark)
}
