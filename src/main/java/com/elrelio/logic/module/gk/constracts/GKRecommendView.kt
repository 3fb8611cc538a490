/*
 * Callbacks for a recommendation screen: sidebar and bottom ads, a course-taken success signal,
 * course labels, and a free-trial dialog shown with a refresh flag or refreshed separately.
 */
package com.elrelio.logic.module.gk.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Ad
import com.elrelio.service_lib.api.bean.CourseLabel
import com.elrelio.service_lib.api.bean.FreeTrialBean

interface GKRecommendView : MVPView {
    fun showSidebarAd(ad: Ad)
    fun showBottomAD(ad: Ad?)
    fun takeSuccessCourse()
    fun refreshFreeTrialDialog()
    fun showFreeTrialDialog(freeTrialBean: FreeTrialBean?, refresh: Boolean)
    fun provideLabel(labels: MutableList<CourseLabel>)
}
