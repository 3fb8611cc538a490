/*
 * Calls deleteQuesMarkByPaper with the store type as its first argument, then -9 and 0, and
 * returns its Int result.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.sys.db.cMbaDao

internal class DeleteQuesMarkByStoreTypeTask(private val quesStoreType: Int) {
    suspend operator fun invoke(): Int {
        return cMbaDao.deleteQuesMarkByPaper(quesStoreType, -9, 0)
    }
}
