package com.elrelio.logic.sys.im

/**
 * 紧急、一般系统消息提醒
 */
data class SysMsg(val msgType: Int, val content: String)
