/*
 * Models one IM chat message as an item for a multi-type list adapter, holding the sender, rich
 * title and content, numeric style codes and the raw V2TIMMessage. getItemType picks the row
 * layout, first by the special text styles and then by whether the SDK message is self-sent
 * combined with the numeric style. Sender checks derive a user id from peer via formatImUserId and
 * compare it with the logged-in user. fetchMsgStyleModel turns textStyle and the content text into
 * a MsgStyleModel.
 */
package com.elrelio.logic.sys.im

import android.text.SpannableStringBuilder

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.logic.module.fastlive.view.LiveMsgStyleType
import com.elrelio.logic.module.fastlive.view.MsgStyleModel
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.UserRole
import com.tencent.imsdk.v2.V2TIMMessage

/**
 * 消息体
 * 文本样式、消息 url 还是一套数据！
 * @property style Int 文本样式
 * @property url String 消息 url 跳转地址
 * @property img String 消息图片地址
 */
data class MsgDetail(
    var msgId: String = "", // 消息 id
    var msgLogId: String = "", // 消息 logId
    var title: SpannableStringBuilder = SpannableStringBuilder.valueOf(""),
    var content: SpannableStringBuilder = SpannableStringBuilder.valueOf(""),
    var userName: String = "",
    var header: String = "", // 用户头像地址
    var time: Long = 0,
    var peer: String = "",
    var style: Int = -1, // 文本样式 todo 预定义枚举
    var url: String = "",
    var img: String = "",
    var role: Int = USER_ROLE_DEF,
    var roleName: String = "",
    var isDark: Boolean = false,
    var timMsg: V2TIMMessage? = null,
    var isAvailable: Boolean = true,
    var bgStyle:Int = 0, //背景样式
    var textStyle:Int? = LiveMsgStyleType.LMS_NONE.type //文字样式
) : MultiItemEntity {

    companion object {
        const val USER_ROLE_DEF = -1

        /**
         * 0 本地文本消息
         *
         * peer 样式
         * |      | 未知 | 文字 | 图片 | 活动 | 图文 | 二维码
         * | ---- | ---- | ---- | ---- | ---- | ---- | ---
         * | 消息 |  1   | 3    |   5  |   7   |      |   9
         *
         * user 样式
         * | ---- | 未知 | 文字 | 图片 | 活动 | 图文 | 二维码
         * | ---- | ---- | ---- | ---- | ---- | ---- | ---
         * | 消息 |  2   |  4   |  6   |   8   |      |   10
         */
        const val ITEM_TYPE_LOCAL_TEXT = 0

        /**
         * Odd values are peer rows and even values are self rows, so each self type is its peer
         * type plus one.
         */
        const val ITEM_TYPE_UNKNOW_PEER = 1
        const val ITEM_TYPE_UNKNOW_SELF = 2
        const val ITEM_TYPE_TEXT_PEER = 3
        const val ITEM_TYPE_TEXT_SELF = 4
        const val ITEM_TYPE_IMG_PEER = 5
        const val ITEM_TYPE_IMG_SELF = 6
        const val ITEM_TYPE_MD_PEER = 7
        const val ITEM_TYPE_MD_SELF = 8
        const val ITEM_TYPE_QRCODE_PEER = 9
        const val ITEM_TYPE_QRCODE_SELF = 10

        /**
         * Returned for the VIP and pray text styles, whatever the sender or numeric style is.
         */
        const val ITEM_TYPE_NEW_STYLE = 11

    }

    override fun getItemType(): Int {
        val hasSpecialStyle = textStyle == LiveMsgStyleType.LMS_VIP.type
                || textStyle == LiveMsgStyleType.LMS_PRAY_GOLDFISH.type
        if(hasSpecialStyle ||
                textStyle == LiveMsgStyleType.LMS_PRAY_LOTUS.type ||
                textStyle == LiveMsgStyleType.LMS_PRAY_LANTERN.type){
            return ITEM_TYPE_NEW_STYLE
        }
        // Stays ITEM_TYPE_LOCAL_TEXT (0) when timMsg is null, whatever style holds.
        var type = ITEM_TYPE_LOCAL_TEXT
        timMsg?.let {
            // The side comes from the SDK message's isSelf, not from isSelf() below; for example,
            // style 2 on a received message gives ITEM_TYPE_IMG_PEER (5).
            if (it.isSelf) {
                type = when (style) {
                    // Styles 0 and 1 share the text row, while 4, 5, 6 and any other value fall to
                    // the unknown row.
                    0, 1 -> ITEM_TYPE_TEXT_SELF
                    2 -> ITEM_TYPE_IMG_SELF
                    3 -> ITEM_TYPE_MD_SELF
                    7 -> ITEM_TYPE_QRCODE_SELF
                    else -> ITEM_TYPE_UNKNOW_SELF
                }
            } else {
                type = when (style) {
                    0, 1 -> ITEM_TYPE_TEXT_PEER
                    2 -> ITEM_TYPE_IMG_PEER
                    3 -> ITEM_TYPE_MD_PEER
                    7 -> ITEM_TYPE_QRCODE_PEER
                    else -> ITEM_TYPE_UNKNOW_PEER
                }
            }
        }
        return type
    }

    /**
     * im 上的 id 需要处理
     */
    val userId: String
        get() = formatImUserId(peer) ?: ""

    /**
     * 是自己发的消息
     */
    fun isSelf(): Boolean = userId == UserController.userId().toString()

    fun isOurPeople(): Boolean {
        // The default role is never treated as an insider, and only a set role is passed to
        // UserRole.
        if (role == USER_ROLE_DEF) return false
        return UserRole.right(role).isInsider
    }

    fun fetchMsgStyleModel():MsgStyleModel {
        // A null textStyle falls back to LMS_NONE.
        val style = LiveMsgStyleType.getStyle(this.textStyle ?: LiveMsgStyleType.LMS_NONE.type)
        return MsgStyleModel(
            style,
            content.toString(),
            true
        )
    }

}
