/*
 * Room data access for the ai_play_record table. It offers plain inserts, updates and deletes by
 * entity, and a row count. It also reads records newest first by time: either every row flagged
 * is_last, or the single latest row for one section. CMbaDao inherits it, so callers reach these
 * methods through that one DAO.
 */
package com.elrelio.logic.database_lib.coroutine

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.elrelio.logic.database_lib.AiEduPlayRecordModel

@Dao
interface AiEduPlayerRecordDao {
    @Insert
    fun insertAiPlayRecord(vararg playRecordModel: AiEduPlayRecordModel): LongArray

    @Query("SELECT * FROM ai_play_record WHERE is_last = 1 ORDER BY time DESC")
    fun queryAiLastPlayRecord(): List<AiEduPlayRecordModel>

    /**
     * Sorting by time descending with LIMIT 1 keeps only the most recent record of that section,
     * even when several rows share the section_id. A section without a record gives null.
     */
    @Query("SELECT * FROM ai_play_record WHERE section_id = :sectionId ORDER BY time DESC LIMIT 1")
    fun queryAiLastPlayRecord(sectionId: Int): AiEduPlayRecordModel?

    @Update
    fun updateAiPlayRecord(playRecordModelList: List<AiEduPlayRecordModel>)

    @Update
    fun updateAiPlayRecord(playRecordModel: AiEduPlayRecordModel): Int

    @Delete
    fun deleteAiPlayRecord(playRecordModelList: List<AiEduPlayRecordModel>): Int

    @Query("SELECT COUNT(*) FROM ai_play_record")
    fun countAiPlayRecord(): Int
}
