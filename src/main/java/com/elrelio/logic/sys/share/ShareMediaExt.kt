/*
 * Maps each platform to the Chinese display name that ShareStyle passes to OnShareListener as the
 * channel.
 */
package com.elrelio.logic.sys.share

fun Platform.toChinese(): String {
    return when (this) {
        Platform.SINA -> "微博"
        Platform.QQ -> "QQ"
        Platform.WECHAT -> "微信"
        Platform.WECHAT_MOMENTS -> "朋友圈"
        Platform.EWX -> "企业微信"
        Platform.MINPROGRAM -> "微信小程序"
    }
}
