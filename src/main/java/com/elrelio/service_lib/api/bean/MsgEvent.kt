package com.elrelio.service_lib.api.bean

/**
 *  action : 0 MsgId 当前未读数
 *  action : 1 MsgLogId 已读标记  msgLogId 消息ID
 */
data class MsgEvent(val action: Int = 0, val msgId: String = "", val msgLogId: String = "") {


}
