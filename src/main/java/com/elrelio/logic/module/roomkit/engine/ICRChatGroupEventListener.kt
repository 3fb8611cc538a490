/*
 * Callbacks for joining a chat group, sending messages, receiving new or updated messages, member
 * joins and group notifications. Every method must be implemented.
 */
package com.elrelio.logic.module.roomkit.engine

import com.elrelio.logic.sys.im.MsgDetail

interface ICRChatGroupEventListener {

    fun onJoinChatGroupSuccess()

    fun onJoinChatGroupFail()

    fun onGroupNotification(notification: String)

    fun onSendMsgError()

    fun onSendMsgSuccess()

    fun onNewMessage(msg: MsgDetail)

    fun onUpdateMessage(msg: MsgDetail)

    fun onMemberJoin(username: String)

    fun onSendMsgLimited()
}
