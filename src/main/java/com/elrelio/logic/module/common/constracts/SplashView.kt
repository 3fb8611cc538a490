/*
 * Callbacks the splash screen implements: show an ad, update a countdown, report key signing, and
 * go either to project configuration with a list or straight onward.
 */
package com.elrelio.logic.module.common.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Project

interface SplashView : MVPView {

    fun provideAd(adName: String, ad: String, url: String, bottomDesc: String, isMove: Boolean, adId: Int)

    fun provideCountdown(time: Long)

    fun signKeySuccess()

    fun jumpProjectConfig(list: List<Project>)

    fun jump()

}
