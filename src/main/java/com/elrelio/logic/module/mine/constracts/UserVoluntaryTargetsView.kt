/*
 * View callbacks to close the page, flag a school change, refresh the shown selections and show a
 * tip.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView

interface UserVoluntaryTargetsView : MVPView {
    fun closePage()
    fun schoolChangeValid(showDirectMsg: Boolean)
    fun refreshData(userProjectType: String, userSchool: String, userBigSchoolCategory: String)
    fun notificationTip(directionChange: Boolean)
}
