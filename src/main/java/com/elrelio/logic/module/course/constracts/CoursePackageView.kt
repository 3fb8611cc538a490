/*
 * Declares the callbacks a course package detail screen receives. They cover the package detail
 * (which may be null), payment completion, consultation info with its entrance id, a taken item by
 * position, the course estimate, survey questions with their feedback text, and the course tabs.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.CourseConsult
import com.elrelio.service_lib.api.bean.CourseEstimateBean
import com.elrelio.service_lib.api.bean.CourseTabBean
import com.elrelio.service_lib.api.bean.PackageCourseDetail
import com.elrelio.service_lib.api.bean.TrySeeSurveyQues

/**
 * 套餐详情
 */
interface CoursePackageView : MVPView {
    /**
     * 提供课程包数据内容
     */
    fun providePackageDetails(detail: PackageCourseDetail)
    /**
     * 处理购买完成
     */
    fun processPaySuccess()
    fun provideConsultInfo(consult: CourseConsult, entranceId: String)
    fun takeSuccess(postion: Int)

    fun courseEstimate(courseEstimateBean: CourseEstimateBean?)
    fun provideTrySeeSurvey(list: List<TrySeeSurveyQues>, feedbackTex:String)
    fun setCourseTab(courseTabBean: List<CourseTabBean>)
}
