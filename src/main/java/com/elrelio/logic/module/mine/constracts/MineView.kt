/*
 * Callbacks letting a presenter push the profile, system config, remaining AI count and
 * reminder-dot removal to the screen.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Profile
import com.elrelio.service_lib.api.bean.SysConfig

interface MineView : MVPView {

    fun provideUsrProfile(userProfile: Profile?)

    fun provideSysConfig(sysConfig: SysConfig?)


    fun provideAISurplusCount(count: Int)

    fun removeReminderPoint()
}
