/*
 * Fetches the question marks saved for one question in a paper. The DAO query is scoped by the
 * paper's examId, examRoomId and id.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.QuesMarkModel
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.service_lib.api.bean.PaperDetail

internal suspend fun quesMarkQuery1(paperDetail: PaperDetail,
                                    quesId: Int): List<QuesMarkModel> {
    return cMbaDao.queryQuesMarkById(paperDetail.examId, paperDetail.examRoomId,
            paperDetail.id, quesId)
}
