/*
 * Deletes the question marks that match the exam, room and paper ids, and returns the DAO's Int
 * result.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.sys.db.cMbaDao

internal class DeleteQuesMarkTask(private val examId: Int, private val roomId: Int, private val paperId: Int) {
    suspend operator fun invoke(): Int {
        return cMbaDao.deleteQuesMarkByPaper(examId, roomId, paperId)
    }
}
