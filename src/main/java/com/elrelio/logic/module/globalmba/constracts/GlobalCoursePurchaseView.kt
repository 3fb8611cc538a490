/*
 * Callbacks through which a presenter drives a course sales screen. It supplies course detail,
 * tabs and estimates to show, opens SKU-based package and auth dialogs, and reports pay status,
 * pay success and an already-bought course with its URL and auto-buy flag.
 */
package com.elrelio.logic.module.globalmba.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.api.bean.CourseEstimateBean
import com.elrelio.service_lib.api.bean.CoursePackage
import com.elrelio.service_lib.api.bean.CourseTabBean
import com.elrelio.service_lib.api.bean.Sku

/**
 * 商品售卖相关
 */
interface GlobalCoursePurchaseView : MVPView {

    fun provideCourseDetails(item: CourseDetail)

    fun takeSuccess(position: Int)

    fun showShareDialog(detail: CourseDetail)

    fun provideCoursePayStatus(sku: Sku, buyCntName: String)

    fun setupCoursePackageDialog(sku: Sku, coursePackage: CoursePackage)

    fun setupAuthDialog(sku: Sku)

    fun alreadyBuyCourse(relaUrl: String, isAutoBuy: Boolean)

    fun processPaySuccess()

    fun setCourseTab(courseTabBean: List<CourseTabBean>)

    fun courseEstimate(courseEstimateBean: CourseEstimateBean)

}
