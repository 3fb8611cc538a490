/*
 * Holds the body of a chat message: the top-level record carries display fields, a reporting id
 * and two mutable flags, and nested payload classes hold the data for specific message kinds.
 * MsgBody's helpers answer three questions: what text to show for an unsupported message, whether
 * to report an event, and whether the body carries no content. The nested classes share no state;
 * only LiveShoppingContent adds logic, two checks over its nullable fields.
 */
package com.elrelio.logic.sys.im

import com.elneren.common.Utils
import com.elneren.common.ext.isNotNull
import com.elneren.common.ext.isTrue
import com.elrelio.logic.R
import com.elrelio.logic.module.fastlive.view.LiveMsgStyleType

/**
 * isAvailable and textStyle are var, so they can change after construction while every other field
 * stays fixed; as data-class properties they still take part in equals, hashCode and copy.
 */
data class MsgBody(
        /**
         * 样式类型
         */
        val style: Int = 0,
        /**
         * 标题
         */
        val title: String? = null,
        /**
         * 文本消息的内容
         */
        val content: String? = null,
        /**
         * 链接
         */
        val url: String? = null,
        /**
         * 用户头像
         */
        val avatar: String? = null,
        /**
         * 用户昵称
         */
        val nickname: String? = null,
        val unsupported: String? = null,

        /**
         * 消息唯一id，可做数据上报使用
         */
        val msgLogId: String = "0",

        val role: Int = -1,

        var isAvailable: Boolean = true,

        /**
         * 消息样式类型
         * @see LiveMsgStyleType
         */
        var textStyle: Int? = LiveMsgStyleType.LMS_NONE.type,

        ) {

    val unsupportedStr: String get() {
        // isNullOrEmpty treats null and "" alike, so unsupported = "" also falls back to the
        // string resource, which is read through the application from Utils.getApp().
        return if (unsupported.isNullOrEmpty()) {
            Utils.getApp().getString(R.string.com_unknow_type)
        } else unsupported
    }

    /**
     * @return true，该消息应该上报数据
     */
    fun shouldReportEvent(): Boolean {
        // "0" is the default, so a body built without a msgLogId is never reported; "" and "0"
        // give false, while "123" gives true.
        return msgLogId.isNotEmpty() && msgLogId != "0"
    }

    fun isEmpty(): Boolean {
        // url, msgLogId, role, isAvailable and textStyle are not checked, so a body holding only a
        // url still counts as empty, while a title of "" is not null and makes it non-empty.
        return style == 0 && title == null && content == null
                && avatar == null && nickname == null && unsupported == null
    }

    /**
     * AI回答消息
     */
    data class AIAnswerContent(
            val answerType: Int,
            val msgId: Int,
            val historyId: Int,
    )

    /**
     * 图片消息
     */
    data class ImageContent(
            val content: String? = null,
            val image: String? = null,
            val url: String? = null
    )

    /**
     * 优惠券消息
     */
    data class CouponContent(
            val id: Int,
            val name: String,
            val desc: String,
            val countdown: Int
    )

    data class ExchangeCodeContent(
            val code: String,
            val name: String,
            val countdown: Int
    )

    data class QrCodeContent(
            /**
             * 二维码图片
             */
            val qrCodeImage: String,
            /**
             * 二维码跳转路由
             */
            val qrCodeRoute: String
    )

    data class MarkdownContent(
            val app: String? = null
    )

    /**
     * 标记重点
     * @param content 重点
     * @param title 标题
     * @param noteSectionId 标记重点id
     */
    data class MarkNoteContent(
        val content: String,
        val title: String,
        val noteSectionId: Int
    )

        /**
         * 秒杀商品消息
         * @param id 商品id
         * @param img 商品主图
         * @param salePrice 售价
         * @param saleNum 已售数量
         * @param title 商品标题
         * @param subtitle 小标题
         * @param relaUrl 跳转链接
         * @param pintuanFlag 是否支持拼团
         * @param saleNumName 已售文字
         * @param salePriceName 标题
         * @param priceReduce 降价金额
         */
    data class LiveShoppingContent(
            val img: String,
            val id: Int,
            val saleNum: Int,
            val saleNumName: String,
            val title: String,
            val relaUrl: String,
            val salePriceName: String,
            val salePrice: Int,
            val subtitle: String,
            val pintuanFlag: Boolean?,
            val priceReduce: Int? = null
    ) {
        fun isPintuan() = pintuanFlag.isTrue()
        /**
         * priceReduce of null or 0 gives false, and 5 gives true; the !! is only reached after the
         * not-null check passes.
         */
        fun isReduceTime() = priceReduce.isNotNull() && priceReduce!! > 0
    }
}
