/*
 * Mutable room setup: room and chat group ids, name, roles and board id.
 */
package com.elrelio.logic.module.roomkit.common

import com.elrelio.service_lib.api.bean.LiveRole

data class ICRRoomConfig(
    var roomId: String = "",
    val chatGroupId: String = "",
    var icrName: String = "",
    var roles: List<LiveRole> = mutableListOf(),
    var boardId: Int = 0,
)
