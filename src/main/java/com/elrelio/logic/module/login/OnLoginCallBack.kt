/*
 * Receives login progress and outcome events; all methods have empty defaults, so implementers
 * override only the ones they need.
 */
package com.elrelio.logic.module.login

interface OnLoginCallBack {

    /**
     * 登录成功
     */
    fun onLoginSuccess(loginWay: Int){}

    /**
     * 登录认证错误
     */
    fun onLoginError(loginWay: Int){}

    /**
     * 显示Loading
     */
    fun onShowLoading(){}

    /**
     * 隐藏Loading
     */
    fun onHideLoading(){}

    /**
     * 需要绑定手机号
     */
    fun onBindPhone(token: String, loginWay: Int){}

}
