/*
 * Drives a course purchase screen. It loads the course detail first, and then runs the tab and
 * estimate requests from that result. The estimate decides the pay-status display and, when asked,
 * an automatic buy of a free course. A buy action sets payType and then either shows a package
 * dialog or goes through checkLimitBuy. From there the flow fetches a fresh sku, checks its sale
 * status and either places a free order at once or opens OrderActivity. courseDetail,
 * buyButtonSku, courseEstimateBean, payType and the share fields are state shared across these
 * requests, so courseEstimate only makes sense after courseDetail has been set.
 */
package com.elrelio.logic.module.globalmba.constracts

import com.elneren.common.ext.isNotNull
import com.elneren.common.util.getString
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.BrowserActivity
import com.elrelio.logic.module.course.new_course.contracts.CourseCacheModel
import com.elrelio.logic.module.course.new_course.ui.CourseDirectoryActivity
import com.elrelio.logic.module.mine.ui.OrderActivity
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

class GlobalCoursePurchasePresenter(view: GlobalCoursePurchaseView) : BaseRCPresenter<GlobalCoursePurchaseView>(view) {
    var courseId = ""
    /**
     * Starts as the detail's sku and is replaced by the freshly fetched sku in fetchSkuDetails.
     * courseEstimate reads it to report pay status and to decide on auto-buy.
     */
    private var buyButtonSku: Sku? = null
    var courseDetail: CourseDetail? = null
    /**
     * Only the estimate response writes this. Its first coupon is offered when opening the order
     * page.
     */
    var courseEstimateBean: CourseEstimateBean? = null
        private set
    private var isSubscribe = false
    private var isFullBrowsing = false
    /**
     * Defaults to 16, and onBuy and fetchCourseDetails reset it to 16. onHuaBeiPay sets it to 17.
     * The value is forwarded unchanged as the "pay_type" extra of OrderActivity.
     */
    var payType: Int = 16
    /**
     * The share fields are copied into PlaceOrderReq and into the OrderActivity extras.
     */
    var shareId: String = ""
    var shareType: String = ""

    fun setFullBrowsing(flag: Boolean) {
        isFullBrowsing = flag
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Resets payType and the flags before each load, so a reload after onNewIntent starts clean.
     * auto2Buy is handed through to courseEstimate.
     */
    fun fetchCourseDetails(auto2Buy: Boolean = false) {
        payType = 16
        isSubscribe = false
        isFullBrowsing = false
        request({
            ApiClient.retrofit().courseDetail(courseId)
        }, {
            courseDetail = it.data
            buyButtonSku = it.data.sku
            courseDetailsTab(courseId)
            // Must run after courseDetail is assigned, because courseEstimate builds its request
            // from courseDetail?.sku?.id.
            courseEstimate(auto2Buy)
            // 课程已购买
            if (it.data.isBuy) {
                // An already-bought notice reaches the view before provideCourseDetails does.
                viewNotify {
                    alreadyBuyCourse(it.data.relaUrl, auto2Buy)
                }
            }
            viewNotify {
                provideCourseDetails(it.data)
            }
            MBA_Course.reportCourseBrowsing(it.data)
        }, { it.toast() }
        )

    }


    private fun courseDetailsTab(courseId: String) {
        request({
            ApiClient.retrofit().courseDetailTab(courseId, 1)
        }, {
            viewNotify {
                setCourseTab(it.data)
            }
        }, { it.toast() }
        )

    }


    /**
     * No failure handler is passed, so a failed estimate leaves courseEstimateBean as it was.
     */
    fun courseEstimate(auto2Buy: Boolean = false) {
        request({ ApiClient.retrofit().courseEstimate(courseDetail?.sku?.id) }, {
            courseEstimateBean = it.data
            viewNotify { courseEstimate(it.data) }
            // Comparing with false means a null courseDetail skips this block, and so does a
            // bought course.
            if (courseDetail?.isBuy == false) {
                buyButtonSku?.let { sku ->
                    viewNotify {
                        provideCoursePayStatus(sku, courseDetail?.buyCntNameMlk ?: "")
                    }
                    //自动确认购买
                    if (auto2Buy) {
                        checkAutoBuy(sku)
                    }
                }
            }
        })
    }

    /**
     * 转发课程
     */
    fun onShareCourse() {
        courseDetail?.let {
            viewNotify { showShareDialog(it) }
        }
    }

    /**
     * 咨询课程
     */
    fun onConsultCourse() {
        // The sku's CRM key and route path go to the consult helper. The lambda turns the clue
        // bean into a URL through the API and answers the helper's callback with the data, or with
        // null when the request fails.
        ClueUtils.jumpConsultMiniProgram(courseDetail?.sku?.wechatCrmKey,courseDetail?.sku?.consultRoutePath, "course_pre_sale") { crmKey, callback ->
            val bean = CrmClue.COURSE_PRE_SALE.buildCrmClueBean(crmKey, 1, courseDetail?.id ?: 0)

            request({ ApiClient.retrofit().exchangeCrmWechatUrl(bean) },
                { callback.invoke(it.data) },
                { callback.invoke(null) }
            )
        }
    }

    /**
     * 获取商品详情
     */
    private fun fetchSkuDetails(skuId: Int) {

        // Storing the fetched sku before processBuy means later pay-status updates use the fresh
        // sale data.
        request({ ApiClient.retrofit().skuDetail(skuId) },
            {
                buyButtonSku = it.data
                processBuy(it.data)
            },
            { it.toast() }
        )
    }

    /**
     * 下单
     */
    private fun placeOrder(sku: Sku) {
        val req = PlaceOrderReq(0, sku.id.toString(), 1, shareId = shareId, shareType = shareType)

        request({ ApiClient.retrofit().placeOrder(req) }, {
            // Only progress 0 and 4 are handled. 0 opens the order page, 4 posts bus event 68 and
            // finishes the paid order. Any other value does nothing.
            when (it.data.getOrderProgressInt()) {
                0 -> {
                    //查询可用优惠券逻辑，目前返回一张
                    //判断该优惠券是否被领取 （领取后，课程介绍界面优惠券处理方式）
                    val couponId = courseEstimateBean?.couponList?.firstOrNull()?.takeIf { !it.takeStatus }?.couponId

                    viewNotify {
                        goActivity(
                            OrderActivity::class.java, arrayOf(
                                "sku_id" to sku.id.toString(),
                                "pay_type" to payType,
                                "couponId" to couponId,
                                "shareId" to shareId,
                                "shareType" to shareType
                            )
                        )
                    }
                }
                4 -> {
                    postEvent(BusEvent(68, null))
                    payOrderAfter(it.data.orderCode)
                }
            }

        },
            { it.toast() }
        )
    }

    /**
     * 支付完成后调用
     * @param orderCode
     */
    private fun payOrderAfter(orderCode: String) {
        // A non-empty callbackUrl posts event 98 and follows the URL. An empty URL or a failed
        // request opens CourseDirectoryActivity for this course and finishes the current screen.
        request(
            { ApiClient.retrofit().payOrderAfter(orderCode) },
            {
                //优先callbackurl 微信支付成功发送广播，使用callbackurl 显示支付成功界面
                if (it.data.callbackUrl.isNotEmpty()) {
                    postEvent(BusEvent(98))
                    // With a positive pintuanUserId, the URL opens in BrowserActivity (only when
                    // an activity is attached) and success is reported at once. Otherwise the
                    // router opens it and success is reported from its callback.
                    if (it.data.pintuanUserId > 0) {
                        mvpActivity?.let { activity ->
                            BrowserActivity.startSelf(activity, it.data.callbackUrl)
                        }
                        viewNotify {
                            processPaySuccess()
                        }
                    }else {
                        MbaRouter.routerWithUrl(it.data.callbackUrl, onArrival = {
                            viewNotify { processPaySuccess() }
                        })
                    }
                } else {
                    viewNotify {
                        goActivity(
                            CourseDirectoryActivity::class.java, arrayOf(
                                "course_id" to courseDetail?.id
                            ), isFinish = true
                        )
                    }
                }
            }, {
                // On failure the flow still lands on the course directory, so the user is never
                // left on the purchase page.
                viewNotify {
                    goActivity(
                        CourseDirectoryActivity::class.java, arrayOf(
                            "course_id" to courseDetail?.id
                        ), isFinish = true
                    )
                }
            }, null, null, false
        )
    }

    /**
     * 点击花呗分期购买按钮
     */
    fun onHuaBeiPay(): CourseDetail? {
        // Does nothing when the detail is not loaded, and returns courseDetail either way. A
        // package counts only when coursePackage is non-null and canHuabeiPay() is true.
        courseDetail?.let { detail ->
            payType = 17

            //是否是课程套餐
            var isCoursePackage = detail.coursePackage.isNotNull() && detail.coursePackage.canHuabeiPay()
            // The two takeIf blocks test a value and its negation, so exactly one path runs.
            isCoursePackage.takeIf { it }?.let {
                //商品
                detail.sku?.let {
                    viewNotify {
                        setupCoursePackageDialog(it, detail.coursePackage)
                    }
                }

            }
            isCoursePackage.not().takeIf { it }?.let {
                detail.sku?.let {
                    checkLimitBuy(it)
                }
            }
        }
        return courseDetail
    }

    /**
     * Goes through onBuy instead of ordering directly, so package and limit checks still apply to
     * auto-buy.
     */
    private fun checkAutoBuy(sku: Sku) {
        if (sku.isFree) {
            onBuy()
        }
    }

    /**
     * 点击购买或立即解锁
     */
    fun onBuy(): CourseDetail? {
        // Same shape as onHuaBeiPay, but it uses hasCoursePackage() and resets payType to 16.
        courseDetail?.let { detail ->
            payType = 16
            //是否是课程套餐
            val isCoursePackage = detail.hasCoursePackage()
            isCoursePackage.takeIf { it }?.let {
                //商品
                detail.sku?.let {
                    viewNotify {
                        setupCoursePackageDialog(it, detail.coursePackage)
                    }
                }

            }
            isCoursePackage.not().takeIf { it }?.let {
                //商品
                detail.sku?.let {
                    checkLimitBuy(it)
                }
            }
        }
        return courseDetail
    }

    /**
     * A sku with limitBuyAuth is re-fetched and then processed. Otherwise the view shows the auth
     * dialog and nothing is ordered.
     */
    fun checkLimitBuy(sku: Sku) {
        if (sku.limitBuyAuth) {
            fetchSkuDetails(sku.id)
        } else {
            viewNotify {
                setupAuthDialog(sku)
            }
        }
    }


    /**
     * 课程支付处理
     */
    private fun processBuy(sku: Sku): Sku {
        // Sale statuses 2 to 5 only show a toast and stop the purchase; any other status continues
        // to ordering.
        when (sku.saleStatus) {
            2 -> {
                toastShort(R.string.course_sold_out)
            }
            3 -> {
                // The sale start time is put into the localized template for the "not yet on sale"
                // message.
                val startTime = String.format(getString(R.string.course_sale_time_temp), sku.saleStartTime)
                toastShort(startTime)
            }
            4 -> {
                toastShort(R.string.course_sale_time_over)
            }
            5 -> {
                toastShort(R.string.course_offline)
            }
            else -> {
                //购免费课可以直接下单

                if (sku.isFree) {
                    placeOrder(sku)
                } else {
                    //查询可用优惠券逻辑，目前返回一张
                    //判断该优惠券是否被领取 （领取后，课程介绍界面优惠券处理方式）
                    val couponId =
                        courseEstimateBean?.couponList?.firstOrNull()?.takeIf { !it.takeStatus }?.couponId?.let { "${it}" }
                            ?: ""
                    viewNotify {
                        goActivity(
                            OrderActivity::class.java, arrayOf(
                                "sku_id" to sku.id.toString(),
                                "pay_type" to payType,
                                "couponId" to couponId,
                                "shareId" to shareId ,
                                "shareType" to shareType
                            ))
                    }

                }

            }
        }
        // Runs for every sale status, so the buy button reflects the fetched sku even when the
        // purchase was refused.
        viewNotify { provideCoursePayStatus(sku, courseDetail?.buyCntNameMlk ?: "") }
        return sku
    }

    fun takeCoupon(couponId: Int, position: Int) {
        request({ ApiClient.retrofit().takeCoupon(couponId) },
            {
                // An errorFlag of 0 means the coupon was taken. The position is handed back so the
                // view can update that item; any other flag shows the server's message.
                if (it.data.errorFlag == 0) {
                    viewNotify { takeSuccess(position) }
                } else {
                    toastShort(it.data.errorMessage)
                }
            },
            { it.toast() }
        )
    }

    /**
     * Returns null when the detail has not loaded yet.
     */
    fun isCourseFree() = courseDetail?.isFree

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared CourseCacheModel when the screen is destroyed.
        CourseCacheModel.clear()
    }

    //处理onNewIntent
    fun onNewIntent(cId: String) {
        // Reloads even when the id is unchanged, always without auto-buy.
        if (cId != courseId) {
            courseId = cId
        }
        fetchCourseDetails()
    }
}
