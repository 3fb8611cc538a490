/*
 * Callbacks for closing the screen, showing the WeChat and QQ bind flags, and showing a mobile
 * number.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView

interface UserAccountView : MVPView {

    fun finishActivity()

    fun wechatBinded(bindWeixin: Boolean)

    fun qqBinded(bindQQ : Boolean)

    fun phone(mobile: String)
}
