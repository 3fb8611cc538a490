/*
 * Records message read and click events with plain inserts that return the new row ids. It reads
 * back the stored events whose msg_id is in a given list.
 */
package com.elrelio.logic.database_lib.coroutine

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.elrelio.logic.database_lib.MsgClickEventModel
import com.elrelio.logic.database_lib.MsgReadEventModel

@Dao
interface MbaEventDao {
    @Insert
    fun insertMsgReadEvent(vararg msgReadEventModel: MsgReadEventModel):LongArray

    @Insert
    fun insertMsgClickEvent(vararg msgClickEventModel: MsgClickEventModel):LongArray

    /**
     * An empty id list returns an empty result, because IN () matches nothing.
     */
    @Query("SELECT * FROM msg_read_event WHERE msg_id IN (:msgIds)")
    fun queryMsgReadEvent(msgIds:List<String>):List<MsgReadEventModel>

    @Query("SELECT * FROM msg_click_event WHERE msg_id IN (:msgIds)")
    fun queryMsgClickEvent(msgIds:List<String>):List<MsgClickEventModel>
}
