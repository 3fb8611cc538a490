/*
 * View contract for a check-in task screen: sign-in list, coin notice, view setup, and
 * notification-setting navigation and refresh.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.SignInBean

interface DSBTaskView: MVPView {

    fun checkInTask(data: List<SignInBean>)
    fun provideMbaCoinNotice(notice: String)
    fun createView(showNewUserBenefits: Boolean, mallRoute: String?)
    fun toNotifySettingPage()
    fun refreshNotifyState()

}
