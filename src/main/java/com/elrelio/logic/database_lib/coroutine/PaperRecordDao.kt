/*
 * Room access to paper_record. It offers plain inserts and full-row reads by paper, by the exam,
 * room and paper triple, by knowId, or by knowId with examType. It also returns projected list
 * rows and deletes records by the same kinds of keys.
 */
package com.elrelio.logic.database_lib.coroutine

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.elrelio.logic.database_lib.PaperRecordModel
import com.elrelio.logic.database_lib.PaperRecordModelForList

@Dao
interface PaperRecordDao{
    @Insert
    fun insertPaperRecord(vararg paperRecordModel:PaperRecordModel):LongArray

    /**
     * Selects only the columns PaperRecordModelForList needs. COALESCE turns a NULL score into 0,
     * so a record whose score was never set reads back with score 0.
     */
    @Query("SELECT examId,examName,paperId,paperRecordId , used_time,submit_state,COALESCE(score,0) AS score,md5,paperName,paper_full_score,correct_rate " +
            "FROM paper_record WHERE paperId=:paperId")
    fun queryPaperRecordForListById(paperId: Int): List<PaperRecordModelForList>

    @Query("SELECT examId,examName,paperId,paperRecordId , used_time,submit_state,COALESCE(score,0) AS score,md5,paperName,paper_full_score,correct_rate " +
            "FROM paper_record WHERE paperId IN (:paperIds)")
    /**
     * Uses the same projection for several papers at once. An empty list returns nothing.
     */
    fun queryPaperRecordForListByIds(paperIds: List<Int>): List<PaperRecordModelForList>

    @Query("SELECT * FROM paper_record WHERE paperId=:paperId")
    fun queryPaperRecordById(paperId: Int): List<PaperRecordModel>

    /**
     * An overload of queryPaperRecordById keyed by exam, room and paper together. The roomId
     * parameter binds to the column named room.
     */
    @Query("SELECT * FROM paper_record WHERE  examId=:examId AND room=:roomId AND paperId=:paperId")
    fun queryPaperRecordById(examId:Int,roomId: Int, paperId: Int): List<PaperRecordModel>

    @Query("SELECT * FROM paper_record WHERE knowId=:knowId")
    fun queryPaperRecordByKnowId(knowId: Int): List<PaperRecordModel>

    @Query("DELETE FROM paper_record WHERE examType=:examType AND knowId=:knowId")
    fun deletePaperRecordByExamType(examType: Int, knowId:Int):Int

    @Query("DELETE FROM paper_record WHERE examId=:examId AND room=:roomId AND paperId=:paperId")
    fun deletePaperRecordById(examId:Int,roomId:Int,paperId:Int):Int

    @Query("DELETE FROM paper_record WHERE knowId=:knowId")
    fun deletePaperRecordByKnowId(knowId:Int):Int

    @Query("SELECT * FROM paper_record WHERE knowId=:subjectId AND examType=:examType")
    fun queryPaperRecordBySubjectIdAndExamType(subjectId: Int, examType: Int):List<PaperRecordModel>

    @Query("DELETE FROM paper_record WHERE knowId=:subjectId AND examType=:examType")
    fun deletePaperRecordBySubjectIdAndExamType(subjectId: Int, examType: Int):Int

    /**
     * Binds subject to knowId and examType to examType. So queryExamRecordByType(s, t) selects the
     * same rows as queryPaperRecordBySubjectIdAndExamType(s, t).
     */
    @Query("SELECT * FROM paper_record WHERE knowId=:subject AND examType=:examType")
    fun queryExamRecordByType(subject: Int,examType: Int):List<PaperRecordModel>

    /**
     * Uses the same binding as queryExamRecordByType. So delExamRecordBySubject(s, t) removes
     * exactly the rows that queryExamRecordByType(s, t) returns.
     */
    @Query("DELETE FROM paper_record WHERE knowId=:subject AND examType=:examType")
    fun delExamRecordBySubject(subject: Int,examType: Int):Int
}
