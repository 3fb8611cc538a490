/*
 * Share targets; ShareStyle sets one on the action before each share.
 */
package com.elrelio.logic.sys.share

enum class Platform {
    WECHAT, MINPROGRAM, WECHAT_MOMENTS, QQ, SINA, EWX
}
