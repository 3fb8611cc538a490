/*
 * Drives a course purchase screen: it loads a course, its tabs and a price estimate, then sends
 * buy actions through limit checks, sale-status checks, order placement and post-payment handling,
 * reporting each outcome to the view through viewNotify. The steps are linked by shared state in
 * courseDetail, buyButtonSku and courseEstimateBean. fetchCourseDetails fills courseDetail first,
 * and courseEstimate reads its sku id, so the estimate and any coupon choice depend on that
 * earlier response. A buy runs onBuy or onHuaBeiPay, then checkLimitBuy, then fetchSkuDetails and
 * processBuy, and for free skus placeOrder and payOrderAfter. Subscribing to reminders can set a
 * flag that makes the next onResume re-check the subscription.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elneren.common.ext.isNotNull
import com.elneren.common.util.getString
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.BrowserActivity
import com.elrelio.logic.sys.ClueUtils
import com.elrelio.logic.sys.CrmClue
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.eventreport.umeng.MBA_Course
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.api.bean.CourseEstimateBean
import com.elrelio.service_lib.api.bean.PlaceOrderReq
import com.elrelio.service_lib.api.bean.Sku
import com.elrelio.service_lib.client.ApiClient

class CoursePurchasePresenter(view: CoursePurchaseView) : BaseRCPresenter<CoursePurchaseView>(view) {

    /**
     * Filled by fetchCourseDetails; most actions do nothing while it is null.
     */
    var courseDetail: CourseDetail? = null
    /**
     * Set only by courseEstimate; its first coupon supplies the coupon id that placeOrder and
     * processBuy pass on.
     */
    var courseEstimateBean: CourseEstimateBean? = null
        private set
    /**
     * Starts as the course detail's sku, then is replaced by the fresh sku from fetchSkuDetails.
     */
    private var buyButtonSku: Sku? = null
    /**
     * Reset to 16 on each load and by onBuy, and set to 17 by onHuaBeiPay.
     */
    var payType = 16
        private set

    var courseId = ""
    var shareId = ""
    var shareType = ""
    private var isFullBrowsing = false
    /**
     * Set when subscribeLive hands the user to a follow entry, so the next onResume checks whether
     * the subscription now holds.
     */
    private var isSubscribe = false

    fun setFullBrowsing(flag: Boolean) {
        this.isFullBrowsing = flag
    }

    override fun onResume() {
        super.onResume()
        if (isSubscribe) {
            // Cleared before the query so that one resume triggers only one check.
            isSubscribe = false
            querySubscribeStatus()
        }
    }

    /**
     * auto2Buy is passed on to courseEstimate, which buys automatically only for a course not yet
     * bought whose sku is free.
     */
    fun fetchCourseDetails(auto2Buy: Boolean = false) {
        // Resets per-course state so that a reload from onNewIntent starts clean.
        payType = 16
        isSubscribe = false
        isFullBrowsing = false
        request({ ApiClient.retrofit().courseDetail(courseId) }, { resp ->
            courseDetail = resp.data
            buyButtonSku = resp.data.sku
            // The tab and estimate requests start only once the detail has arrived, because
            // courseEstimate reads the courseDetail set just above.
            courseDetailsTab(courseId)
            courseEstimate(auto2Buy)
            if (resp.data.isBuy) {
                viewNotify(AlreadyBuyNotify(resp, auto2Buy))
            }
            viewNotify(ProvideCourseDetailsNotify(resp))
            MBA_Course.reportCourseBrowsing(resp.data)
        }, FetchCourseDetailsError)
    }

    private fun courseDetailsTab(courseId: String) {
        request({
            ApiClient.retrofit().courseDetailTab(courseId, 1)
        }, { resp ->
            viewNotify(CourseDetailsTabNotify(resp))
        }, CourseDetailsTabError)
    }

    fun courseEstimate(auto2Buy: Boolean = false) {
        // Sends a null sku id if the detail has not loaded yet.
        request({ ApiClient.retrofit().courseEstimate(courseDetail?.sku?.id) }, { resp ->
            courseEstimateBean = resp.data
            viewNotify(CourseEstimateNotify(resp))
            // The comparison is also false when courseDetail is null, so nothing further happens
            // then.
            if (courseDetail?.isBuy == false) {
                buyButtonSku?.apply {
                    viewNotify(CoursePayStatusNotify(this@apply, this@CoursePurchasePresenter))
                    if (auto2Buy) {
                        checkAutoBuy(this)
                    }
                }
            }
        })
    }

    fun onShareCourse() {
        courseDetail?.let { viewNotify(ShareCourseNotify(it)) }
    }

    fun onConsultCourse() {
        // The lambda builds a clue with course id 0 when no detail is loaded; the callback gets
        // the returned consult route, or null if the request fails.
        ClueUtils.jumpConsultMiniProgram(
                courseDetail?.sku?.wechatCrmKey, courseDetail?.sku?.consultRoutePath, "course_pre_sale",
                { crmkey, callback ->
                    val bean = CrmClue.COURSE_PRE_SALE.buildCrmClueBean(crmkey, 1, courseDetail?.id
                            ?: 0)
                    request({ ApiClient.retrofit().exchangeCrmWechatUrl(bean) }, ConsultCourseSuccess(callback), ConsultCourseError(callback))
                })
    }

    /**
     * Re-reads the sku from the server before buying; the result replaces buyButtonSku and goes to
     * processBuy.
     */
    private fun fetchSkuDetails(skuId: Int) {
        request({ ApiClient.retrofit().skuDetail(skuId) }, { resp ->
            buyButtonSku = resp.data
            processBuy(resp.data)
        }, FetchSkuDetailsError)
    }

    private fun placeOrder(sku: Sku) {
        // Always orders a single unit, carrying this presenter's share id and share type.
        val req = PlaceOrderReq(num = 1, skuId = sku.id.toString(), shareId = shareId, shareType = shareType)
        request({ ApiClient.retrofit().placeOrder(req) }, { resp ->
            val orderProgress = resp.data.getOrderProgressInt()
            // Progress 0 lets the view continue to payment, passing the first coupon's id only if
            // that coupon is not yet taken. Progress 4 posts an event and fetches the order's
            // after-pay result. Any other value does nothing.
            if (orderProgress == 0) {
                val couponId = courseEstimateBean?.couponList?.firstOrNull()?.takeIf { !it.takeStatus }?.couponId
                viewNotify(PlaceOrderNavigator(sku, this@CoursePurchasePresenter, couponId))
            } else if (resp.data.getOrderProgressInt() == 4) {
                postEvent(BusEvent(68, null))
                payOrderAfter(resp.data.orderCode)
            }

        }, PlaceOrderErrorToast)
    }

    private fun payOrderAfter(orderCode: String) {
        request({ ApiClient.retrofit().payOrderAfter(orderCode) }, { resp ->
            if (resp.data.callbackUrl.isNotEmpty()) {
                postEvent(BusEvent(98))
                if (resp.data.pintuanUserId > 0) {
                    mvpActivity?.let { BrowserActivity.startSelf(it, resp.data.callbackUrl) }
                    viewNotify(PaySuccessNotifier)
                } else {
                    MbaRouter.routerWithUrl(resp.data.callbackUrl, onLost = { viewNotify(CourseDirectoryNavigator(this@CoursePurchasePresenter)) })
                }
            } else {
                viewNotify(CourseDirectoryNavigator(this@CoursePurchasePresenter))
            }
        }, {
            viewNotify(CourseDirectoryNavigatorAfterPay(this@CoursePurchasePresenter))
        }, loading = false)
    }


    /**
     * Returns courseDetail, or null when no course is loaded. The onHuaBeiPay view path is used
     * only if coursePackage exists and allows it; otherwise the sku goes through checkLimitBuy.
     */
    fun onHuaBeiPay() = courseDetail?.apply {
        payType = 17
        val hasHuabei = coursePackage.isNotNull() && coursePackage.canHuabeiPay()
        if (hasHuabei) {
            sku?.let {
                viewNotify(HuaBeiPackageNotify(it, this@apply))
            }
        }
        if (!hasHuabei) {
            sku?.apply {
                checkLimitBuy(this)
            }
        }
    }

    private fun checkAutoBuy(sku: Sku) {
        // Only free skus are bought automatically.
        if (sku.isFree) {
            onBuy()
        }
    }


    /**
     * A course with a package lets the view handle the package choice; otherwise the course's own
     * sku goes through checkLimitBuy.
     */
    fun onBuy() = courseDetail?.apply {
        payType = 16
        val hasPackage = hasCoursePackage()
        if (hasPackage) {
            sku?.let {
                viewNotify(OnBuyPackageNotify(it, this@apply))
            }
        }
        if (!hasPackage) {
            sku?.apply {
                checkLimitBuy(this)
            }
        }
    }

    fun checkLimitBuy(sku: Sku) {
        // Skus with limitBuyAuth are fetched again and processed; the others go straight to the
        // view.
        if (sku.limitBuyAuth) {
            fetchSkuDetails(sku.id)
        } else {
            viewNotify(CheckLimitBuyNotify(sku))
        }
    }


    private fun processBuy(sku: Sku): Sku {
        // Statuses 2 to 5 only show a toast. Any other status goes on to buy: free skus are
        // ordered directly, and paid ones go to the view with the coupon id as a string. That
        // string is empty when there is no untaken first coupon.
        when (sku.saleStatus) {
            2 -> {
                toastShort(R.string.course_sold_out)
            }
            3 -> {
                toastShort(String.format(getString(R.string.course_sale_time_temp), sku.saleStartTime))
            }
            4 -> {
                toastShort(R.string.course_sale_time_over)
            }
            5 -> {
                toastShort(R.string.course_offline)
            }
            else -> {
                if (sku.isFree) {
                    placeOrder(sku)
                } else {
                    val couponId = courseEstimateBean?.couponList?.firstOrNull()?.let { if (!it.takeStatus) it.couponId.toString() else "" } ?: ""
                    viewNotify(ProcessBuyOrderNavigator(sku, this@CoursePurchasePresenter, couponId))
                }
            }
        }
        // Sent for every status, including those that only showed a toast.
        viewNotify(CoursePayStatusNotifier(sku, this@CoursePurchasePresenter))
        return sku
    }

    fun takeCoupon(couponId: Int, position: Int) {
        request({ ApiClient.retrofit().takeCoupon(couponId) }, { resp ->
            if (resp.data.errorFlag == 0) {
                viewNotify(TakeSuccessNotifier(position))
            } else {
                toastShort(resp.data.errorMessage)
            }
        }, CoursePurchasePresenterTakeCouponErrorHandler)
    }


    fun isCourseFree() = courseDetail?.isFree


    override fun onDestroy() {
        super.onDestroy()
        CourseCacheModel.clear()
    }

    /**
     * Always reloads, even when the id is unchanged.
     */
    fun onNewIntent(cId: String) {
        if (cId != courseId) {
            courseId = cId
        }
        fetchCourseDetails()
    }

    fun subscribeLive() {
        courseDetail?.apply {
            id
            // Reminders require a bought course; otherwise only a toast is shown.
            if (!isBuy) {
                toastShort(R.string.course_not_join_alert)
                return
            }
            // The flag asks to subscribe when the current state is not 1, and to cancel when it
            // is.
            request({ ApiClient.retrofit().subscribeRemind(courseDetail?.id.toString(), courseDetail?.subscribeRemind != 1) }, { result ->
                if (courseDetail?.subscribeRemind == 1) {// 原来已经订阅了 直接取消订阅
                    // The local state becomes 2 only once the server no longer reports 1.
                    if (result.data.subscribeRemind != 1) {
                        courseDetail?.subscribeRemind = 2
                        toastShort(R.string.course_subscribe_cancel)
                        viewNotify(SubscribeFalseNotifier)
                        postEvent(BusEvent(BusEvent.EVENT_REFRESH_LIVE_SUBSCRIBE))
                    }
                } else {// 原来没有订阅 订阅逻辑
                    // When remindOfficial is false the user must follow first, and isSubscribe
                    // makes onResume re-check afterwards.
                    if (result.data.remindOfficial) {
                        if (result.data.subscribeRemind == 1) {
                            courseDetail?.subscribeRemind = 1
                            viewNotify(SubscribeTrueNotifier)
                            postEvent(BusEvent(BusEvent.EVENT_REFRESH_LIVE_SUBSCRIBE))
                        }
                    } else {
                        isSubscribe = true
                        viewNotify(NeedSubscribeServiceNotifier(result))
                    }
                }
            })
        }
    }

    private fun querySubscribeStatus() {
        // Skips the query when no course id is known.
        courseDetail?.id?.apply {
            request({ ApiClient.retrofit().subscribeCheck(courseDetail?.id.toString()) }, { result ->
                if (result.data == 1) {
                    courseDetail?.subscribeRemind = 1
                    postEvent(BusEvent(BusEvent.EVENT_REFRESH_LIVE_SUBSCRIBE))
                } else {
                    toastShort(R.string.course_subscribe_later_select)
                }
                viewNotify(SubscribeStatusUpdater(result))
            })
        }
    }

}
