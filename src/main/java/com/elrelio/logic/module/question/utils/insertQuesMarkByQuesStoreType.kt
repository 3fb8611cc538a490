/*
 * Inserts a mark row keyed by store type, which takes the exam-id position, with fixed -9 and 0 in
 * the room and paper positions.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.database_lib.QuesMarkModel
import com.elrelio.logic.sys.db.cMbaDao

internal fun insertQuesMarkByQuesStoreType(quesStoreType : Int, quesId : Int,
                                 draft : String, textMark : String
): LongArray {
    val quesMark = QuesMarkModel(quesStoreType,-9,0,quesId,draft,textMark)
    return cMbaDao.insertQuesMark(quesMark)
}
