/*
 * Links the chat view to the controller center. On attach it registers as the chat listener and
 * subscribes to room UI events, and on detach it removes both. New messages are queued in
 * msgCacheList and announced to the view. While the chat is folded, each message raises an unread
 * count that is reported to the controller center, and unfolding resets it.
 */
package com.elrelio.logic.module.roomkit.viewmodel

import com.elneren.common.util.logD
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.module.roomkit.common.EngineState
import com.elrelio.logic.module.roomkit.engine.ICRChatGroupEventListener
import com.elrelio.logic.module.roomkit.engine.ICRRoomUIEventResponder
import com.elrelio.logic.module.roomkit.view.ICRChatView
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.im.MsgDetail
import java.util.LinkedList

class ChatViewModel(private val chatView: ICRChatView) : BasicsViewModel(), ICRChatGroupEventListener, ICRRoomUIEventResponder {
    /**
     * Counts only the messages received while the chat is folded, and returns to zero when a UI
     * event unfolds it.
     */
    private var unreadMessageCount = 0
    /**
     * Mirrors engineState.chatUnfold from the last init or expand event. It starts false, so
     * messages that arrive before the first event count as unread.
     */
    private var chatUnfold = false

    // 记录显示消息的最后时间
    var lastMsgAddTime: Long = 0

    /**
     * onNewMessage appends here and passes the view only lastMsgAddTime, not the message itself.
     */
    var msgCacheList = LinkedList<MsgDetail>()

    override fun onRoomUIEvent(uiEvent: String, engineState: EngineState) {
        // Init and expand changes share one branch, so the starting state and later toggles are
        // handled alike. Any other event name is ignored.
        when (uiEvent) {
            "control_init", "chat_expand_change" -> {
                chatUnfold = engineState.chatUnfold
                if (engineState.chatUnfold) {
                    // Clearing the count here means the next message received while folded reports
                    // 1.
                    unreadMessageCount = 0
                    chatView.openChatView()
                } else {
                    chatView.closeChatView()
                }
            }

            "user_count_change" -> {
                chatView.updateUserCount(engineState.userCount)
            }
        }
    }

    override fun onAttached() {
        controllerCenter.setChatGroupEventListener(this)
        controllerCenter.subscribeRoomUIEvent(this)
    }

    override fun onDetached() {
        controllerCenter.setChatGroupEventListener(null)
        controllerCenter.unSubscribeRoomUIEvent(this)
    }

    override fun onJoinChatGroupSuccess() {
        logD("ChatViewModel -- onJoinChatGroupSuccess")
    }

    override fun onJoinChatGroupFail() {
        logD("ChatViewModel -- onJoinChatGroupFail")
    }

    override fun onNewMessage(msgDetail: MsgDetail) {
        // Drops a message only when it is unavailable and from another user, so the current user's
        // own messages are kept either way.
        if (!msgDetail.isAvailable && msgDetail.userId.toInt() != UserController.userId()) return
        msgCacheList.add(msgDetail)
        chatView.addNewMessage(lastMsgAddTime)
        // For example, three messages arriving while folded report 1, then 2, then 3.
        if (!chatUnfold) {
            unreadMessageCount++
            controllerCenter.onChatCountChange(unreadMessageCount)
        }
    }

    override fun onUpdateMessage(msg: MsgDetail) {

    }

    override fun onMemberJoin(username: String) {
        chatView.showWelcome(username)
    }

    override fun onGroupNotification(notification: String) {
        // Empty notification text is ignored and never reaches the view.
        if (notification.isEmpty()) return
        chatView.addNotification(notification)
    }

    override fun onSendMsgSuccess() {
        chatView.sendMsgSuccess()
    }

    override fun onSendMsgLimited() {
        toastShort(R.string.live_im_send_too_fast)
    }

    override fun onSendMsgError() {
        toastShort(R.string.live_send_msg_err)
    }

}
