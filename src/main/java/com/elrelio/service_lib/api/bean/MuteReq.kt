/*
 * Request body pairing a group and user id with a forbid flag.
 */
package com.elrelio.service_lib.api.bean

data class MuteReq(  //禁言
   val groupId: String = "",
   val userid: Long = 0,
   val forbid: Boolean = false
)
