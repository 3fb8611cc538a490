/*
 * Deletes stored answers for one exam type and knowledgeSpecialId, then deletes question marks
 * through PaperRecordUtils, passing zero as the first two arguments.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.sys.db.cMbaDao

class DeleteKnowledgePaperRecordAction(
    private val examType: Int,
    private val knowSpecialId: Int
) : suspend () -> Unit {
    override suspend fun invoke() {
        //清除做题数据
        cMbaDao.deletePaperRecordByExamType(examType, knowSpecialId)
        //清除做题标记
        PaperRecordUtils.deleteQuesMark(0, 0, knowSpecialId)
    }
}
