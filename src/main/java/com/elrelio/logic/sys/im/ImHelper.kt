/*
 * One entry to the Tencent IM SDK: login with the profile's imIdentify/imToken (the SDK is set up on
 * first use with MbaBuildConfig.timAppId), logout, listeners, C2C history and read marks, groups and
 * sending group messages as custom MsgBody JSON (the form MsgParser reads back). A successful login
 * tells ThirdPushTokenMgr so the vendor push token is bound to IM; logout clears that flag.
 */
package com.elrelio.logic.sys.im

import com.elneren.common.Utils
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.module.fastlive.view.LiveMsgStyleType
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.printInfoLog
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMConversationListener
import com.tencent.imsdk.v2.V2TIMGroupInfoResult
import com.tencent.imsdk.v2.V2TIMGroupListener
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSDKConfig
import com.tencent.imsdk.v2.V2TIMSendCallback
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback

/**
 * The only state kept here is the init flag; every other call goes straight to the V2TIMManager
 * singletons.
 */
object ImHelper {

    /**
     * The flag takes initSDK's return value, so a failed init is tried again on the next login.
     */
    private var isInit = false

    private fun initSdk() {
        if (isInit) return
        // A timAppId that is not a number is passed to the SDK as 0.
        isInit = V2TIMManager.getInstance()
            .initSDK(Utils.app, MbaBuildConfig.timAppId().toIntOrNull() ?: 0, V2TIMSDKConfig())
    }

    /**
     * Only the logged-in status counts; any other status, including a login still under way, gives
     * false.
     */
    fun isImLogin(): Boolean =
        V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED

    /**
     * 登录 IM，没有 IM 账号（游客、未登录）直接失败
     */
    fun loginIm(callback: ImLoginCallback? = null) {
        // The nullable loader lets a missing profile end in onLoginFailure rather than an
        // exception.
        val profile = UserController.loadUserProfileNullable()
        if (profile == null || profile.imIdentify.isEmpty() || profile.imToken.isEmpty()) {
            callback?.onLoginFailure()
            return
        }
        initSdk()
        // If the user is already logged in as the same imIdentify, success is reported without a
        // new login. If logged in as another user, the code falls through to log in as this
        // profile.
        if (isImLogin() && V2TIMManager.getInstance().loginUser == profile.imIdentify) {
            callback?.onLoginSuccess()
            return
        }
        V2TIMManager.getInstance().login(profile.imIdentify, profile.imToken, object : V2TIMCallback {
            override fun onSuccess() {
                printInfoLog("im login success")
                // The login flag is set before the push token is handed to IM, in that order.
                ThirdPushTokenMgr.setIsLogin(true)
                ThirdPushTokenMgr.setPushTokenToTIM()
                callback?.onLoginSuccess()
            }

            override fun onError(code: Int, desc: String?) {
                printErrorLog("im login error", "$code $desc")
                callback?.onLoginFailure()
            }
        })
    }

    fun logoutIm() {
        // The flag is cleared before the logout request, so it stays cleared even if logout fails.
        ThirdPushTokenMgr.setIsLogin(false)
        V2TIMManager.getInstance().logout(object : V2TIMCallback {
            override fun onSuccess() {
                printInfoLog("im logout success")
            }

            override fun onError(code: Int, desc: String?) {
                printErrorLog("im logout error", "$code $desc")
            }
        })
    }

    fun getC2CMessageList(
        peer: String, count: Int, lastMsg: V2TIMMessage?,
        callback: V2TIMValueCallback<List<V2TIMMessage>>
    ) {
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(peer, count, lastMsg, callback)
    }

    fun markC2CMessageAsRead(peer: String) {
        V2TIMManager.getMessageManager().markC2CMessageAsRead(peer, object : V2TIMCallback {
            // Success is ignored, and errors are only logged at info level; nothing is reported to
            // the caller.
            override fun onSuccess() {}

            override fun onError(code: Int, desc: String?) {
                printInfoLog("im markC2CMessageAsRead($peer) error", "$code $desc")
            }
        })
    }

    fun registerMessageListener(listener: V2TIMAdvancedMsgListener) =
        V2TIMManager.getMessageManager().addAdvancedMsgListener(listener)

    fun unregisterMessageListener(listener: V2TIMAdvancedMsgListener) =
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(listener)

    fun registerConversationListener(listener: V2TIMConversationListener) =
        V2TIMManager.getConversationManager().addConversationListener(listener)

    fun unregisterConversationListener(listener: V2TIMConversationListener) =
        V2TIMManager.getConversationManager().removeConversationListener(listener)

    fun registerGroupEventListener(listener: V2TIMGroupListener) =
        V2TIMManager.getInstance().addGroupListener(listener)

    fun unregisterGroupEventListener(listener: V2TIMGroupListener) =
        V2TIMManager.getInstance().removeGroupListener(listener)

    /**
     * The group is joined with an empty message string.
     */
    fun joinGroup(groupId: String, callback: V2TIMCallback) =
        V2TIMManager.getInstance().joinGroup(groupId, "", callback)

    fun quitGroup(groupId: String, callback: V2TIMCallback) =
        V2TIMManager.getInstance().quitGroup(groupId, callback)

    /**
     * The single group id is wrapped in a list, so the callback receives a list of results.
     */
    fun getGroupInfo(groupId: String, callback: V2TIMValueCallback<List<V2TIMGroupInfoResult>>) =
        V2TIMManager.getGroupManager().getGroupsInfo(listOf(groupId), callback)

    fun getGroupMembersInfo(
        groupId: String, members: List<String>,
        callback: V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>>
    ) = V2TIMManager.getGroupManager().getGroupMembersInfo(groupId, members, callback)

    fun getUserProfile(userIds: List<String>, callback: V2TIMValueCallback<List<V2TIMUserFullInfo>>) =
        V2TIMManager.getInstance().getUsersInfo(userIds, callback)

    /**
     * 发送群文本消息；被屏蔽的用户发出的消息标记为不可见（只有自己能看到）
     * @param msgStyle 文字样式 LiveMsgStyleType.type
     */
    fun sendGroupMsg(
        groupId: String, msg: String, isShield: Boolean, msgStyle: Int,
        callback: V2TIMSendCallback<V2TIMMessage>
    ) {
        // The body is built by selfBody with style 1, and a shielded sender gets isAvailable
        // false.
        sendGroupBody(groupId, selfBody(1, msg, isShield, msgStyle), callback)
    }

    /**
     * 发送二维码消息，msg 为 QrCodeContent 的 json
     */
    fun sendGroupQrCode(groupId: String, msg: String, callback: V2TIMSendCallback<V2TIMMessage>) {
        // A QR code body is never shielded and carries LMS_NONE as its text style.
        sendGroupBody(groupId, selfBody(7, msg, false, LiveMsgStyleType.LMS_NONE.type), callback)
    }

    private fun selfBody(style: Int, content: String, isShield: Boolean, textStyle: Int): MsgBody {
        // The avatar, nickname and role come from the current profile, so every sent body carries
        // the sender's display details.
        val profile = UserController.loadUserProfile()
        return MsgBody(
            style = style,
            content = content,
            avatar = profile.profile.avatar,
            nickname = profile.profile.nickname,
            role = profile.profile.roleEnum,
            isAvailable = !isShield,
            textStyle = textStyle
        )
    }

    private fun sendGroupBody(groupId: String, body: MsgBody, callback: V2TIMSendCallback<V2TIMMessage>) {
        // The body is serialised with MsgParser's gson and encoded with Kotlin's default UTF-8
        // charset.
        val message = V2TIMManager.getMessageManager()
            .createCustomMessage(MsgParser.gson.toJson(body).toByteArray())
        // The receiver is null and groupId is given, so the message goes to the group; the
        // callback receives the SDK's send result.
        V2TIMManager.getMessageManager().sendMessage(
            message, null, groupId, V2TIMMessage.V2TIM_PRIORITY_NORMAL, false, null, callback
        )
    }
}
