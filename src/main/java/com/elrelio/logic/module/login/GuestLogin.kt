package com.elrelio.logic.module.login

/**
 * 游客登录的跳转标志
 */
object GuestLogin {
    // 不跳转到登录界面
    const val GUEST_LOGIN_NO_JUMP = 0
    // 跳转到登录界面
    const val GUEST_LOGIN_JUMP_PHONE = 1
    // 跳转到登录界面,清空所有数据
    const val GUEST_LOGIN_CLEAR_JUMP_PHONE = 2
}
