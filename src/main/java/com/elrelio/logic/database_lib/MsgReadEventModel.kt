/*
 * Room table row recording a message read, with one row per message id.
 */
package com.elrelio.logic.database_lib

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "table_msg_read_event")
data class MsgReadEventModel(
    @PrimaryKey(autoGenerate = false) var msgId: String = "",
    var msgLogId: String = "",
    var timestamp: String = ""
)
