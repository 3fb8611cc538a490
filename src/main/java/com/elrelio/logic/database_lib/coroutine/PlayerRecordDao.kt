/*
 * Room access to play_record, shaped like AiEduPlayerRecordDao. It offers plain inserts,
 * newest-first reads of the is_last rows or of one section's latest record, updates and deletes by
 * entity, and a row count.
 */
package com.elrelio.logic.database_lib.coroutine

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.elrelio.logic.database_lib.PlayRecordModel

@Dao
interface PlayerRecordDao {
    @Insert
    fun insertPlayRecord(vararg playRecordModel: PlayRecordModel):LongArray

    @Query("SELECT * FROM play_record WHERE is_last = 1 ORDER BY time DESC")
    fun queryLastPlayRecord():List<PlayRecordModel>

    @Query("SELECT * FROM play_record WHERE section_id = :sectionId ORDER BY time DESC LIMIT 1")
    fun queryLastPlayRecord(sectionId: Int):PlayRecordModel

    @Update
    fun updatePlayRecord(playRecordModelList: List<PlayRecordModel>)

    @Update
    fun updatePlayRecord(playRecordModel: PlayRecordModel):Int

    @Delete
    fun deletePlayRecord(playRecordModelList: List<PlayRecordModel>):Int

    @Query("SELECT COUNT(*) FROM play_record")
    fun countPlayRecord():Int
}
