/*
 * Callbacks a phone-login presenter drives on its screen: code sending, login results, third-party
 * login, ads, one-key login and phone binding.
 */
package com.elrelio.logic.module.login.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Ad

interface PhoneLoginView : MVPView {
    fun onCodeSend(switchView: Boolean)

    fun loginSuccess()

    fun onQQLogin()

    fun onWechatLogin()

    fun showAd(ad: Ad)

    fun arouseOneKeyLogin(isSuccess: Boolean)

    fun onBindPhone(token: String, loginWay: Int)

    fun onPrivacyChange(bool: Boolean)
}
