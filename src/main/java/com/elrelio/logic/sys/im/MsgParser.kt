/*
 * Returns the first "_digits" run in an IM peer without its underscore, or null.
 */
package com.elrelio.logic.sys.im

/**
 * 提取用户 id
 */
fun formatImUserId(imPeer: String): String? {
    val res = Regex("_\\d+").find(imPeer, 0)
    return res?.run {
        value.replace("_", "")
    }
}
