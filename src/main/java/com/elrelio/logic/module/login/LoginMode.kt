package com.elrelio.logic.module.login

/**
 * 登录界面的状态
 */
enum class LoginMode {
    /**
     * 验证码登录
     */
    PHONE_CODE,
    /**
     * 一键登录
     */
    ONE_KEY,
    /**
     * 微信登录
     */
    WECHAT,
    /**
     * QQ登录
     */
    QQ;

}
