/*
 * View contract for the main discovery screen, which receives banners, target-school info, news,
 * tools and a refresh-done signal.
 */
package com.elrelio.logic.module.discover.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.AppletInfo
import com.elrelio.service_lib.api.bean.CourseBanner
import com.elrelio.service_lib.api.bean.News
import com.elrelio.service_lib.api.bean.SchoolAimVo5510

interface DiscoveryView : MVPView {
    fun provideBanner(bannerList:List<CourseBanner>?)
    /**
     * hasTargetSchool says whether a target school is set, and vo must be passed either way
     * because it is non-null.
     */
    fun provideTargetSchoolInfo(hasTargetSchool: Boolean,
                                vo: SchoolAimVo5510
    )
    fun provideTopBanner(imageUrl: String)
    fun onCompletedRefresh()
    fun studyTool(studyToolIndex: List<MultiItemEntity>)
    fun provideNews(data: List<News>)
    fun provideSchoolTool(list: List<AppletInfo>)
}
