/*
 * View contract that receives the user profile and the weekly report, either of which may be null.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Profile
import com.elrelio.service_lib.api.bean.WeekReportV2

interface WeekReportView : MVPView {

    fun provideUserInfo(profile: Profile)

    fun provideWeekReport(data: WeekReportV2)

}
