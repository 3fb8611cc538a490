/*
 * Room table row recording a message click. It is keyed by message id, so each message has one
 * row.
 */
package com.elrelio.logic.database_lib

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "table_msg_click_event")
data class MsgClickEventModel(
    @PrimaryKey(autoGenerate = false) var msgId: String = "",
    var msgLogId: String = "",
    var timestamp: String = ""
)
