/*
 * Models one timed interactive chat message and picks its adapter layout type. getItemType checks
 * textStyle first and consults style only when textStyle equals LMS_NONE; fetchMsgStyleModel
 * packages style and content for styled rows.
 */
package com.elrelio.logic.module.course.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.logic.module.fastlive.view.LiveMsgStyleType
import com.elrelio.logic.module.fastlive.view.MsgStyleModel
import com.elrelio.logic.sys.UserRole

data class InteractSrtEntity(
    val id: Int,
    val time: Int,
    var style: Int,
    var content: String,
    val nickname: String,
    val avatar: String,
    val role: Int,
    val userid: String,
    val isAvailable: Boolean,
    var textStyle: Int? = LiveMsgStyleType.LMS_NONE.type
) : MultiItemEntity {
    companion object {
        const val ITEM_TYPE_TEXT = 0x1 //文字聊天
        const val ITEM_TYPE_MD = 0x2 // md
        const val ITEM_TYPE_UNKNOWN = 0x3 //未知类型
        const val ITEM_TYPE_QRCODE = 0x4
        const val ITEM_TYPE_TEXT_STYLE = 0x5  //需要自定义样式的消息
    }

    override fun getItemType(): Int {

        // A null textStyle also differs from LMS_NONE, so a null textStyle with style 3 gives
        // ITEM_TYPE_TEXT_STYLE, not ITEM_TYPE_MD.
        val itemType = if (textStyle == LiveMsgStyleType.LMS_NONE.type) {
            when (style) {
                0, 1 -> {
                    ITEM_TYPE_TEXT  //style 0 和 1 都按文本展示
                }
                3 -> {
                    ITEM_TYPE_MD  //md 格式
                }
                7 -> {
                    ITEM_TYPE_QRCODE  //二维码
                }
                else -> {
                    // Any other style, for example 2, ends up here.
                    ITEM_TYPE_UNKNOWN
                }
            }
        } else {
            ITEM_TYPE_TEXT_STYLE  //有自定义样式（包括为空）
        }
        return itemType
    }

    //发送者是否为内部角色
    val isOurPeople: Boolean
        get() = UserRole.right(role).isInsider

    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var roleName: String? = null

    /**
     * A null textStyle falls back to LMS_NONE here, unlike in getItemType.
     */
    fun fetchMsgStyleModel(): MsgStyleModel = MsgStyleModel(
        LiveMsgStyleType.getStyle(textStyle ?: LiveMsgStyleType.LMS_NONE.type),
        content,
        true
    )
}
