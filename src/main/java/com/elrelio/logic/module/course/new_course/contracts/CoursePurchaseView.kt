/*
 * Declares the callbacks a course purchase screen implements so its presenter can push
 * subscription state, payment options, course details, tabs, surveys, estimates and dialogs to the
 * UI, and report a purchase outcome.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.api.bean.CourseEstimateBean
import com.elrelio.service_lib.api.bean.CoursePackage
import com.elrelio.service_lib.api.bean.CourseTabBean
import com.elrelio.service_lib.api.bean.Sku
import com.elrelio.service_lib.api.bean.TrySeeSurveyQues

interface CoursePurchaseView : MVPView {
    /**
     * 更新课程订阅状态
     */
    fun updateSubscribe(subscribeResult:Boolean)
    /**
     * 提供课程支付状态
     */
    fun provideCoursePayStatus(sku: Sku, canHuaBeiPay: Boolean)
    /**
     * 提供课程详情
     */
    fun provideCourseDetails(item: CourseDetail)
    /**
     * 设置课程栏目
     */
    fun setCourseTab(courseTabBean: List<CourseTabBean>)
    /**
     * 购买成功
     */
    fun processPaySuccess()
    /**
     * 需要订阅服务
     */
    fun needSubscribeService(url:String)
    /**
     * 展示体验问卷
     */
    fun provideTrySeeSurvey(list:List<TrySeeSurveyQues>, feedbackText:String)

    /**
     * Receives the course estimate data to display.
     */
    fun courseEstimate(courseEstimateBean: CourseEstimateBean?)

    /**
     * Receives the list position of the item whose take action succeeded.
     */
    fun takeSuccess(position: Int)

    /**
     * 已拥有过此商品跳转
     */
    fun alreadyBuyCourse(relaUrl: String, isAutoBuy: Boolean)

    /**
     * 展示分享弹框
     */
    fun showShareDialog(detail: CourseDetail)
    /**
     * 展示认证弹框
     */
    fun setupAuthDialog(sku: Sku)

    /**
     * Receives both the sku and its course package to build the package dialog.
     */
    fun setupCoursePackageDialog(sku: Sku, coursePackage: CoursePackage)
}
