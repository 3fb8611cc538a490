/*
 * Returns the stored marks for a single question. The DAO query is keyed on the paper's examId,
 * examRoomId, paper id and the question id.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.QuesMarkModel
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.service_lib.api.bean.PaperDetail

internal suspend fun quesMarkQuery2(paperDetail: PaperDetail,
                                    quesId: Int): List<QuesMarkModel> {
    return cMbaDao.queryQuesMarkById(paperDetail.examId, paperDetail.examRoomId,
            paperDetail.id, quesId)
}
