/*
 * Queries cMbaDao for records that match a paper detail's examId, examRoomId and id, and returns
 * that list unchanged.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.PaperRecordModel
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.service_lib.api.bean.PaperDetail

internal fun getPaperRecordQuery(paperDetail: PaperDetail): List<PaperRecordModel> {
    return cMbaDao.queryPaperRecordById(
        paperDetail.examId,
        paperDetail.examRoomId,
        paperDetail.id
    )
}
