/*
 * Share-type codes that InviteFriendActivity matches against currShareType.
 */
@file:JvmName("InviteFriendActivityKt")

package com.elrelio.logic.module.mine.ui

const val SHARE_WECHAT = 0
const val SHARE_WECHAT_MOMENTS = 1
const val SHARE_SAVE = 2
