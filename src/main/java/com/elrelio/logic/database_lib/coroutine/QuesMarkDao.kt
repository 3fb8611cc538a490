/*
 * Room access to quesMark: plain inserts, plus reads and deletes keyed by the exam, room and paper
 * triple. Reads can be narrowed to one questionId.
 */
package com.elrelio.logic.database_lib.coroutine

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.elrelio.logic.database_lib.QuesMarkModel

@Dao
interface QuesMarkDao{
    @Insert
    fun insertQuesMark(vararg quesMarkModel: QuesMarkModel):LongArray

    @Query("SELECT * FROM quesMark WHERE paperId=:paperId AND  examId=:examId AND room=:roomId")
    fun queryQuesMarksById(examId:Int,roomId:Int,paperId: Int):List<QuesMarkModel>

    /**
     * Returns a list because nothing here prevents several marks for the same question within one
     * paper.
     */
    @Query("SELECT * FROM quesMark WHERE   paperId=:paperId AND examId=:examId AND room=:roomId AND questionId =:quesId")
    fun queryQuesMarkById(examId:Int,roomId:Int,paperId: Int,quesId:Int):List<QuesMarkModel>

    @Query("SELECT COUNT(*) FROM quesMark WHERE   questionId =:quesId")
    fun queryQuesMarksByQuesId(quesId:Int):Int

    /**
     * Removes every mark of the paper identified by exam, room and paper together, and returns the
     * number of rows deleted.
     */
    @Query("DELETE FROM quesMark WHERE   paperId=:paperId AND  examId=:examId And room=:roomId")
    fun deleteQuesMarkByPaper(examId:Int,roomId: Int,paperId: Int):Int

    @Query("DELETE FROM quesMark WHERE   questionId =:quesId")
    fun deleteQuesMarkByQuesId(quesId:Int):Int
}
