/*
 * Wraps one IM group chat for a live room. It joins and leaves the group, sends text or QR-code
 * messages, and turns incoming messages and group events into calls on the nullable callback
 * properties the caller assigns. A caller logs in, joins, registers the message and group
 * listeners, and later unregisters them and quits. Sent and received messages both go through
 * MsgParser.syncParse and are routed by the type of the result. Chat messages get a role label
 * from roleMapping and may later be filled in with the sender's avatar and name through
 * onUpdateMessage. Both send methods share lastSendMsgTime and isMsgSending, so the rate limit and
 * the one-send-at-a-time rule cover them together.
 */
package com.elrelio.logic.module.fastlive.manager

import android.text.TextUtils
import com.elneren.common.util.TimeUtils
import com.elneren.common.util.logD
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.im.FastLiveInfo
import com.elrelio.logic.sys.im.GroupTipsMsg
import com.elrelio.logic.sys.im.ImHelper
import com.elrelio.logic.sys.im.ImLoginCallback
import com.elrelio.logic.sys.im.MsgBody
import com.elrelio.logic.sys.im.MsgDetail
import com.elrelio.logic.sys.im.MsgParser
import com.elrelio.logic.sys.im.MsgStyle
import com.elrelio.logic.sys.im.formatImUserId
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.printInfoLog
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.service_lib.api.bean.LiveRole
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo
import com.tencent.imsdk.v2.V2TIMGroupInfoResult
import com.tencent.imsdk.v2.V2TIMGroupListener
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSendCallback
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Delegates CoroutineScope to MainScope, and quite cancels that scope, so nothing should be
 * launched on this instance after quitting.
 */
class AVChatRoomManager(
    private val groupId: String
) : CoroutineScope by MainScope() {

    /**
     * Order matters: refreshUserRoleName uses the first role whose bits overlap a message's role.
     */
    private val roleMapping = mutableListOf<LiveRole>()
    /**
     * Time of the last successful send in milliseconds; it starts at 0, so the very first send is
     * never rate-limited.
     */
    private var lastSendMsgTime = 0L
    /**
     * True while a send waits for its callback; any send attempted meanwhile returns at once
     * without calling any of its callbacks.
     */
    private var isMsgSending = false
    /**
     * Set true on a successful join or on join error 10013, and set false after quite whatever its
     * outcome, or when a join fails.
     */
    var isJoin = false
        private set

    /**
     * The Boolean is true for messages handled as history and false for live or just-sent ones.
     */
    var onNewMessage: ((MsgDetail, Boolean) -> Unit)? = null
    var onUpdateMessage: ((MsgDetail) -> Unit)? = null
    var onMemberCountUpdate: ((Long) -> Unit)? = null
    var onMemberJoin: ((String) -> Unit)? = null
    var onMemberQuit: ((String) -> Unit)? = null
    var onGroupNotification: ((String) -> Unit)? = null
    var onMuteStateChanged: ((isMuted: Boolean) -> Unit)? = null
    /**
     * Receives shieldEndTime, or 0 when it is absent, and only for tips that concern the current
     * user.
     */
    var onImUserChanged: ((Long) -> Unit)? = null
    var onLiveEnd: (() -> Unit)? = null
    var onLiveSwitchStream: ((FastLiveInfo) -> Unit)? = null
    var onLiveShoppingChange: ((showCart: Boolean, listChanged: Boolean) -> Unit)? = null
    var onCoupon: ((MsgBody.CouponContent) -> Unit)? = null
    var onExchange: ((MsgBody.ExchangeCodeContent) -> Unit)? = null
    var onMarkNote: ((MsgBody.MarkNoteContent) -> Unit)? = null
    var onLiveShopping: ((MsgBody.LiveShoppingContent) -> Unit)? =
        null
    var onBoardSyncData: ((String) -> Unit)? = null

    /**
     * Replaces the whole mapping; messages already handled keep the role names they were given.
     */
    fun setUserRole(list: List<LiveRole>) {
        roleMapping.clear()
        roleMapping.addAll(list)
    }

    fun login(onSuccess: (() -> Unit)? = null, onError: (() -> Unit)? = null) {
        ImHelper.loginIm(object : ImLoginCallback {
            override fun onLoginSuccess() {
                onSuccess?.invoke()
            }

            override fun onLoginFailure() {
                onError?.invoke()
            }

        })
    }

    /**
     * The outcome sets isJoin before the matching callback runs, so callbacks can read the new
     * state.
     */
    fun join(onSuccess: (() -> Unit)? = null, onError: (() -> Unit)? = null) {
        ImHelper.joinGroup(groupId, object : V2TIMCallback {
            override fun onSuccess() {
                printInfoLog("join im onSuccess", groupId)
                isJoin = true
                onSuccess?.invoke()
            }

            override fun onError(errorCode: Int, errInfo: String?) {
                printErrorLog("join im error", "$errorCode $errInfo")
                when (errorCode) {
                    // Error 6014 starts a fresh login; if the login succeeds, a whole new join
                    // runs with the same callbacks, and if it fails, only onError is called.
                    6014 -> {
                        isJoin = false
                        login({
                            join(onSuccess, onError)
                        }, {
                            onError?.invoke()
                        })
                    }

                    // Error 10013 is handled exactly like a successful join.
                    10013 -> {
                        isJoin = true
                        onSuccess?.invoke()
                    }
                    else -> {
                        isJoin = false
                        onError?.invoke()
                    }
                }
            }
        })
    }

    /**
     * Cancels the coroutine scope before asking the SDK to leave, and on every error isJoin still
     * ends up false.
     */
    fun quite(onSuccess: (() -> Unit)? = null, onError: (() -> Unit)? = null) {
        cancel()
        ImHelper.quitGroup(groupId, object : V2TIMCallback {
            override fun onSuccess() {
                printInfoLog("quite im onSuccess ", groupId)
                isJoin = false
                onSuccess?.invoke()
            }

            override fun onError(errorCode: Int, errInfo: String?) {
                isJoin = false
                // 10009 按退出成功处理
                if (errorCode == 10009) {
                    onSuccess?.invoke()
                } else {
                    onError?.invoke()
                }
                printErrorLog("quite group($groupId) error", "$errorCode $errInfo")
            }
        })
    }

    fun sendMsg(
        msg: String?, isShield: Boolean, msgStyle: Int,
        onSuccess: () -> Unit,
        onLimited: () -> Unit,
        onSilent: () -> Unit,
        onMuted: () -> Unit,
        onError: () -> Unit,
    ) {
        // A null or empty message returns without calling any callback.
        if (msg.isNullOrEmpty()) return
        if (!UserController.right().unlimitedComment) {
            // Example: if the last send was at 10000 and serverTime() is 13000, the difference is
            // 3000, which is under 5000, so onLimited fires and nothing is sent. Users whose right
            // allows unlimited comments skip this check.
            val timeDiff = serverTime() - lastSendMsgTime
            if (timeDiff < 5000) {
                onLimited.invoke()
                return
            }
        }
        if (isMsgSending) return
        isMsgSending = true
        ImHelper.sendGroupMsg(groupId, msg, isShield, msgStyle, object : V2TIMSendCallback<V2TIMMessage> {
            override fun onError(code: Int, errInfo: String?) {
                isMsgSending = false
                // Maps SDK error codes to specific callbacks. Code 80001 only shows a toast and
                // calls no caller callback, and any unlisted code goes to onError.
                when (code) {
                    10016 -> {
                        onSilent.invoke()//全员禁言
                    }
                    10017 -> {
                        onMuted.invoke()
                    }
                    80001 -> {
                        //敏感词提示
                        toastShort(R.string.live_send_msg_sensitive)
                    }

                    else -> {
                        onError.invoke()
                    }
                }
                printErrorLog("im sendMsg error", "$code $errInfo")
            }

            override fun onProgress(progress: Int) {
            }

            override fun onSuccess(timMessage: V2TIMMessage) {
                isMsgSending = false
                // Only successful sends restart the rate-limit window; failed ones leave it
                // unchanged.
                lastSendMsgTime = serverTime()
                onSuccess.invoke()
                // The sent message goes through the same dispatch as received ones, after
                // onSuccess has already run.
                handleNewMessage(timMessage)
            }
        })
    }

    /**
     * Uses the same empty check, rate limit and single-send guard as sendMsg, but every SDK error
     * goes to onError.
     */
    fun sendQrCodeMsg(
        msg: String?, onSuccess: () -> Unit, onLimited: () -> Unit,
        onError: () -> Unit
    ) {
        if (msg.isNullOrEmpty()) return
        if (!UserController.right().unlimitedComment) {
            val timeDiff = serverTime() - lastSendMsgTime
            if (timeDiff < 5000) {
                onLimited.invoke()
                return
            }
        }
        if (isMsgSending) return
        isMsgSending = true
        ImHelper.sendGroupQrCode(groupId, msg, object : V2TIMSendCallback<V2TIMMessage> {
            override fun onError(code: Int, errInfo: String?) {
                isMsgSending = false
                onError.invoke()
                printErrorLog("im sendQrCodeMsg error", "$code $errInfo")
            }

            override fun onProgress(progress: Int) {
            }

            override fun onSuccess(timMessage: V2TIMMessage) {
                isMsgSending = false
                lastSendMsgTime = serverTime()
                onSuccess.invoke()
                handleNewMessage(timMessage)
            }
        })
    }

    private var onGroupEventListener: V2TIMGroupListener? = null
    fun registerGroupEventListener() {
        onGroupEventListener = object : V2TIMGroupListener() {
            override fun onMemberEnter(groupID: String?, memberList: MutableList<V2TIMGroupMemberInfo>?) {
                // When several members enter in one event, only the first one's nickname is
                // reported.
                memberList?.firstOrNull()?.let {
                    onMemberJoin?.invoke(it.nickName)
                }
            }

            override fun onGroupInfoChanged(groupID: String?, changeInfos: MutableList<V2TIMGroupChangeInfo>?) {
            }

            override fun onMemberLeave(groupID: String?, member: V2TIMGroupMemberInfo?) {
                // A null member is reported with an empty name.
                onMemberQuit?.invoke(member?.nickName ?: "")
            }

            override fun onMemberInfoChanged(groupID: String?, v2TIMGroupMemberChangeInfoList: MutableList<V2TIMGroupMemberChangeInfo>?) {
                // Only the entry for the current user matters: a muteTime above 0 reports muted,
                // and 0 or less reports unmuted.
                v2TIMGroupMemberChangeInfoList?.firstOrNull {
                    formatImUserId(it.userID) == UserController.loadUserProfile().userid.toString()
                }?.let {
                    onMuteStateChanged?.invoke(it.muteTime > 0)
                }
            }

            override fun onReceiveRESTCustomData(groupID: String?, customData: ByteArray?) {
                super.onReceiveRESTCustomData(groupID, customData)
                customData?.run {
                    // The payload is decoded as UTF-8 text and parsed as a GroupTipsMsg JSON
                    // object.
                    val msgStr = String(this)
                    try {
                        val msg = MsgParser.gson.fromJson(msgStr, GroupTipsMsg::class.java)
                        // Routes by tip type: 1 is a shield change for the current user, 2 a
                        // stream switch, 3 a member join and count, 4 the end of the live, and 5 a
                        // shopping change. Other types are ignored.
                        when (msg?.type) {
                            1 -> {
                                msg.content?.let {
                                    val isSelf = formatImUserId(it.memberAccount ?: "") == UserController.userId().toString()
                                    if (isSelf) {
                                        onImUserChanged?.invoke(it.shieldEndTime ?: 0)
                                    }
                                }

                            }
                            2 -> {
                                msg.content?.run {
                                    onLiveSwitchStream?.invoke(this.toLiveInfo())
                                }
                            }
                            4 -> {
                                onLiveEnd?.invoke()
                            }
                            3 -> {
                                msg.content?.let {
                                    if (!it.nickname.isNullOrEmpty()) {
                                        onMemberJoin?.invoke(it.nickname ?: "")
                                    }
                                    if (!it.usernum.isNullOrEmpty()) {
                                        // A usernum that is not numeric throws in toLong; the
                                        // catch below swallows it, so the count update is skipped,
                                        // while the join callback above has already run.
                                        onMemberCountUpdate?.invoke(it.usernum!!.toLong())
                                    }
                                }
                            }
                            5 -> {
                                msg.content?.let {
                                    onLiveShoppingChange?.invoke(it.showCart, it.listChanged)
                                }
                            }
                            else -> {}
                        }
                    } catch (e: Exception) {
                        // 解析失败时忽略
                    }
                }
            }
        }
        // Registering again replaces the stored reference, and unregisterGroupEventListener
        // removes only the most recent listener.
        ImHelper.registerGroupEventListener(onGroupEventListener!!)
    }

    fun unregisterGroupEventListener() {
        onGroupEventListener?.run {
            ImHelper.unregisterGroupEventListener(this)
        }
    }

    private var onNewMessageListener: V2TIMAdvancedMsgListener? = null
    fun registerMessageListener() {
        onNewMessageListener = object : V2TIMAdvancedMsgListener() {
            override fun onRecvNewMessage(msg: V2TIMMessage?) {
                super.onRecvNewMessage(msg)
                msg?.run {
                    // Messages for other groups are ignored completely.
                    if (TextUtils.equals(msg.groupID, groupId)) {

                        logD("###################### ${msg.textElem?.text} ${String(msg.customElem?.data
                            ?: byteArrayOf())} ${TimeUtils.millis2String(msg.timestamp * 1000)} ")

                        // Timestamps are in seconds. Example: serverTime() 1000000 ms gives 1000
                        // s, and minus 3 gives 997, so a message stamped 998 is handled as new
                        // while one stamped 997 goes to history.
                        if (((serverTime() / 1000) - 3) < msg.timestamp) {
                            handleNewMessage(msg)
                        } else {
                            handleHistoryMessage(msg)
                        }
                    }
                }

            }
        }
        ImHelper.registerMessageListener(onNewMessageListener!!)
    }

    fun unregisterMessageListener() {
        onNewMessageListener?.run {
            ImHelper.unregisterMessageListener(this)
        }
    }

    /**
     * History handling forwards only chat messages (MsgDetail); coupons, board data and other
     * parsed types are dropped.
     */
    private fun handleHistoryMessage(msg: V2TIMMessage?): V2TIMMessage? {
        msg ?: return null
        MsgParser.syncParse(msg, MsgStyle.TRTC)?.let {
            if (it is MsgDetail) {
                refreshUserRoleName(it)
                onNewMessage?.invoke(it, true)
                refreshMessageUserInfo(it)
            }
        }
        return msg
    }

    /**
     * Dispatches on the runtime type of the parse result; a null result or an unmatched type
     * produces no callback.
     */
    private fun handleNewMessage(msg: V2TIMMessage?): V2TIMMessage? {
        msg ?: return null
        MsgParser.syncParse(msg, MsgStyle.TRTC)?.let {
            if (it is MsgDetail) {
                // The role name is set before onNewMessage so the first render already shows it;
                // refreshMessageUserInfo runs afterwards and may fire onUpdateMessage later.
                refreshUserRoleName(it)
                onNewMessage?.invoke(it, false)
                refreshMessageUserInfo(it)
            } else if (it is MsgBody.CouponContent) {
                onCoupon?.invoke(it)
            } else if (it is MsgBody.ExchangeCodeContent) {
                onExchange?.invoke(it)
            } else if (it is MsgBody.MarkNoteContent) {
                onMarkNote?.invoke(it)
            } else if (it is MsgBody.LiveShoppingContent) {
                onLiveShopping?.invoke(it)
            } else if (it is String) {
                // 剩余的就是board的msg
                onBoardSyncData?.invoke(it)
            } else Unit
        }
        return msg
    }

    private fun refreshUserRoleName(msg: MsgDetail) {
        roleMapping.firstOrNull {
            // Bitmask test: a message role of 6 (binary 110) matches a roleEnum of 2, because 2
            // and 6 gives 2, which is not 0. A match also marks the message as dark.
            it.roleEnum and msg.role != 0
        }?.let {
            msg.roleName = it.name ?: ""
            msg.isDark = true
        }
    }

    private fun refreshMessageUserInfo(msg: MsgDetail) {
        // Only messages that lack an avatar or a user name are filled in; complete ones are left
        // as they are.
        if ((msg.header.isEmpty())
            || (msg.userName.isEmpty())
        ) {
            if (msg.timMsg?.isSelf == true) {
                // 自己
                msg.header = UserController.loadUserProfile().profile.avatar
                msg.userName = UserController.loadUserProfile().profile.nickname
                onUpdateMessage?.invoke(msg)
            } else {
                // 用户信息
                getMembersInfo(msg.peer, {
                    // The fetched member is matched by userId. If none matches, or the fetch
                    // fails, the message stays unchanged and no update fires.
                    it.firstOrNull { member ->
                        member.userID == msg.userId
                    }?.let { memberInfo ->
                        msg.header = memberInfo.faceUrl
                        msg.userName = memberInfo.nickName
                        onUpdateMessage?.invoke(msg)
                    }
                })
            }

        }
    }

    /**
     * Asks the SDK for a single peer's member info in this group; a null success result becomes an
     * empty list.
     */
    private fun getMembersInfo(peers: String, onSuccess: (info: List<V2TIMGroupMemberFullInfo>) -> Unit, onError: (() -> Unit)? = null) {
        ImHelper.getGroupMembersInfo(groupId, arrayListOf(peers), object :
            V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> {
            override fun onSuccess(info: List<V2TIMGroupMemberFullInfo>?) {
                onSuccess.invoke(info ?: listOf())
            }

            override fun onError(errorCode: Int, errInfo: String?) {
                onError?.invoke()
                printErrorLog("fetch groupInfoMembers($groupId)($peers)  error", "$errorCode $errInfo")
            }
        })
    }


    /**
     * Fires onGroupNotification with the group notice; when the result is empty or the fetch
     * fails, nothing is called.
     */
    fun syncGroupInfo() {
        ImHelper.getGroupInfo(groupId, object : V2TIMValueCallback<List<V2TIMGroupInfoResult>> {
            override fun onSuccess(infoResult: List<V2TIMGroupInfoResult>?) {
                val info = infoResult?.firstOrNull()?.groupInfo ?: return
                onGroupNotification?.invoke(info.notification)
            }

            override fun onError(errorCode: Int, errInfo: String?) {
                printErrorLog("fetch groupInfo($groupId)  error", "$errorCode $errInfo")
            }
        })
    }

    /**
     * Always invokes callback exactly once, with the notice, or with null when there is no group
     * info or the fetch fails.
     */
    fun syncGroupInfo(callback: (String?) -> Unit) {
        ImHelper.getGroupInfo(groupId, object : V2TIMValueCallback<List<V2TIMGroupInfoResult>> {
            override fun onSuccess(infoResult: List<V2TIMGroupInfoResult>?) {
                val info = infoResult?.firstOrNull()?.groupInfo
                callback.invoke(info?.notification)
            }

            override fun onError(errorCode: Int, errInfo: String?) {
                callback.invoke(null)
                printErrorLog("fetch syncGroupInfo($groupId)  error", "$errorCode $errInfo")
            }
        })
    }
}
