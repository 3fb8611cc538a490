/*
 * Callbacks a school screen implements to receive banners, major names, quick filter entities,
 * school details with region sliders, reminder state with its refresh date, and an optional ad
 * dialog.
 */
package com.elrelio.logic.module.discover.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Ad
import com.elrelio.service_lib.api.bean.CourseBanner
import com.elrelio.service_lib.api.bean.SchoolInfoBean
import com.elrelio.service_lib.api.bean.SliderBean

interface SchoolView : MVPView {
    fun provideBanner(bannerList: List<CourseBanner>)
    fun provideMajors(majors: List<String>)
    fun provideQuickFilter(quickFilter: List<SchoolFilterEntity>)
    fun provideSchool(schoolDetailList: List<SchoolInfoBean>, regionList: List<SliderBean>)
    fun showReminder(show: Boolean, schoolRefreshDate: String?)
    fun showReminderDialog(url: String?)
    fun provideSchoolDialog(ad: Ad?)
}
