/*
 * Targets a video can be shared to, including copying its link and opening it in a browser.
 */
package com.elrelio.logic.module.player.mdoel

enum class VideoSharePlatform {
    Wechat,
    TimeLine,
    QQ,
    Weibo,
    CompanyWeChat,
    Browser,
    CopyLink
}
