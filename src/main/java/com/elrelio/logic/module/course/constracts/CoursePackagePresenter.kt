/*
 * Drives a course-package detail screen. It loads the package by packageId, then chains follow-up
 * requests for the booking estimate, the course-period tab and, when showPayDialog is set, a
 * consult dialog, pushing each result to the view through viewNotify. The loaded packageDetails
 * and courseEstimateBean are shared state that the buy and consult paths read later, so
 * getPackageDetails must succeed before toBuy, toHuaBeiBuy or onConsultCourse can do anything;
 * while they are null those methods quietly return. Buying sets payType, then either re-fetches
 * the SKU and routes it by sale status and price, or shows an authorisation dialog.
 */
package com.elrelio.logic.module.course.constracts

import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.isTrue
import com.elneren.common.util.getString
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.BrowserActivity
import com.elrelio.logic.module.course.ui.CourseAuthDialog
import com.elrelio.logic.module.login.ui.BindActivity
import com.elrelio.logic.module.mine.ui.OrderActivity
import com.elrelio.logic.sys.ClueUtils
import com.elrelio.logic.sys.CrmClue
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.eventreport.umeng.MBA_Course
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.CourseEstimateBean
import com.elrelio.service_lib.api.bean.PackageCourseDetail
import com.elrelio.service_lib.api.bean.PlaceOrderReq
import com.elrelio.service_lib.api.bean.Sku
import com.elrelio.service_lib.client.ApiClient

class CoursePackagePresenter(view: CoursePackageView) : BaseRCPresenter<CoursePackageView>(view) {

    /**
     * Must be set before getPackageDetails, which returns at once when it is null; after a
     * successful load it is overwritten with the id the server returned.
     */
    var packageId: String? = null
    var commodityId: String? = null
    /**
     * Written only by this presenter: filled on a successful load and cleared to null when a load
     * fails, which turns the later buy and consult calls into no-ops.
     */
    var packageDetails: PackageCourseDetail? = null
        private set
    var commentLeftCnt = 0

    //课程预览 视频状态
    var isFullBrowsing: Boolean = false

    //判断是否选课弹窗
    var showPayDialog: Boolean = false

    /**
     * Reset by each buy entry point before the SKU check, and forwarded to OrderActivity as
     * pay_type.
     */
    var payType: Int = 16// 是否包含花呗 17 包含花呗 16 不包含
    var fromBtn: String = ""

    /**
     * Cached from courseEstimate; only the first coupon in its list is ever offered to the order
     * screen.
     */
    private var courseEstimateBean: CourseEstimateBean? = null

    /**
     * Passed unchanged into both the order-screen extras and the free placeOrder request; both
     * default to empty.
     */
    var shareId: String = ""
    var shareType: String = ""

    //获取套餐信息
    fun getPackageDetails() {
        // Shadows the property with a non-null local; a null id means no request is made.
        val packageId = packageId ?: return
        request({
            ApiClient.retrofit().packageDetails(packageId)
        }, {
            // Assigned before the follow-up calls below, since courseEstimate, setPayDialog and
            // the consult helpers read the SKU from this field rather than from the response.
            packageDetails = it.data
            this.packageId = packageDetails?.id.toString()
            viewNotify {
                providePackageDetails(it.data)
            }
            //约课
            courseEstimate()
            courseDetailsTab(it.data.id.toString())
            setPayDialog()

            MBA_Course.reportPackageBrowsing(it.data)

        }, {
            // Cleared on failure, so a package loaded for an earlier id cannot be bought by
            // mistake.
            packageDetails = null
        })
    }

    //套餐详情-详情课程周期数据
    private fun courseDetailsTab(packageId: String) {
        request({
            ApiClient.retrofit().courseDetailTab(packageId, 2)
        }, {
            viewNotify {
                setCourseTab(it.data)
            }
        }, {
            it.toast()
        })

    }

    //领取优惠券
    fun takeCoupon(couponId: Int, position: Int) {
        request({
            ApiClient.retrofit().takeCoupon(couponId)
        }, {
            // A zero errorFlag means the coupon was taken, and the view is told which list
            // position to update; any other flag shows the server's errorMessage.
            if (it.data.errorFlag == 0) viewNotify {
                takeSuccess(position)
            } else viewNotify {
                toastShort(it.data.errorMessage)
            }
        }, {
            it.toast()
        })
    }

    //约课信息
    fun courseEstimate() {
        request({
            // Sends the SKU id, or null when no package or SKU is loaded; no error handler is
            // passed, so a failure leaves courseEstimateBean as it was.
            ApiClient.retrofit().courseEstimate(packageDetails?.sku?.id)
        }, {
            courseEstimateBean = it.data
            viewNotify {
                courseEstimate(it.data)
            }
        })
    }

    /**
     * When limitBuyAuth is true the purchase path runs; otherwise the authorisation dialog is
     * shown. Nothing happens when no SKU is loaded.
     */
    fun toBuy() {
        payType = 16
        packageDetails?.sku?.let {
            // 购买
            if (it.limitBuyAuth) {
                checkSku2Buy()
            }
            // 授权
            if (!it.limitBuyAuth) {
                setupAuthDialog()
            }
        }
    }

    // 跳入支付分期 （花呗）
    fun toHuaBeiBuy() {
        // Same flow as toBuy, but with payType 17, so the order screen receives the instalment
        // option.
        payType = 17
        packageDetails?.sku?.let {
            // 购买
            if (it.limitBuyAuth) {
                checkSku2Buy()
            }
            // 授权
            if (!it.limitBuyAuth) {
                setupAuthDialog()
            }
        }
    }

    private fun checkSku2Buy() {
        packageDetails?.sku?.let {
            request({
                // Fetches a fresh SKU rather than reusing the cached one, so the sale status and
                // price checked in processBuy are current.
                ApiClient.retrofit().skuDetail(it.id)
            }, {
                processBuy(it.data)
            }, {
                it.toast()
            })
        }
    }

    fun processPaySuccess() {
        viewNotify {
            processPaySuccess()
        }
    }

    private fun processBuy(sku: Sku) {
        // Statuses 2 to 5 each show a toast and stop; any other status continues to the price
        // check. Example: saleStatus 3 formats saleStartTime into the timed-sale message.
        when (sku.saleStatus) {
            2 -> viewNotify {
                toastShort(R.string.course_sold_out)
            }
            3 -> viewNotify {
                toastShort(String.format(getString(R.string.course_sale_time_temp), sku.saleStartTime))
            }
            4 -> viewNotify {
                toastShort(R.string.course_sale_time_over)
            }
            5 -> viewNotify {
                toastShort(R.string.course_offline)
            }
            else -> {
                //价格为0 免费
                if (sku.salePrice <= 0) {
                    // A free SKU (price 0 or below) is ordered directly, but only for a user with
                    // a bound phone; otherwise the bind screen is opened and no order is placed.
                    if (!UserController.isBind()) {
                        viewNotify {
                            toastShort(R.string.com_no_phone_alert)
                            mvpActivity?.internalStartActivity(BindActivity::class.java,
                                    "from_source" to "购买绑定")
                        }
                    } else placeOrder()
                } else {
                    // Only the first coupon from the estimate is considered, and only if it has
                    // not been taken yet; otherwise an empty couponId is sent. Example: a list
                    // whose first item has couponId 5 and takeStatus false gives "5".
                    var couponId = ""
                    courseEstimateBean?.couponList?.firstOrNull()?.let {
                        couponId = if (!it.takeStatus) it.couponId.toString() else ""
                    }
                    viewNotify {
                        mvpActivity?.internalStartActivity(OrderActivity::class.java,
                                "sku_id" to sku.id.toString(),
                                "pay_type" to payType,
                                "couponId" to couponId,
                                "shareId" to shareId,
                                "shareType" to shareType)
                    }
                }
            }
        }
    }

    private fun placeOrder() {
        packageDetails?.sku?.let {
            request({
                // Only the SKU id and the share values vary in this request; the other fields are
                // fixed.
                ApiClient.retrofit().placeOrder(PlaceOrderReq(0, it.id.toString(), 1, false,
                        null, null, null, null, 0, 0, 0, null, shareId, shareType))
            }, { submitOrderResp ->
                if (submitOrderResp.data.getOrderProgressInt() == 0) {
                    // Progress 0 opens the order screen as the paid path does, but without
                    // pay_type; progress 4 posts a bus event and finishes the order through
                    // payOrderAfter. Any other value does nothing.
                    var couponId = ""
                    courseEstimateBean?.couponList?.firstOrNull()?.let {
                        couponId = if (!it.takeStatus) it.couponId.toString() else ""
                    }
                    mvpActivity?.internalStartActivity(OrderActivity::class.java,
                            "sku_id" to it.id.toString(),
                            "couponId" to couponId,
                            "shareId" to shareId,
                            "shareType" to shareType)
                } else if (submitOrderResp.data.getOrderProgressInt() == 4) {
                    postEvent(BusEvent(68, null))
                    payOrderAfter(submitOrderResp.data.orderCode)
                }
            }, {
                it.toast()
            })
        }

    }

    private fun payOrderAfter(orderCode: String) {
        request({
            ApiClient.retrofit().payOrderAfter(orderCode)
        }, {
            // A non-empty callbackUrl is opened in the in-app browser when pintuanUserId is
            // positive, otherwise through the router.
            if (it.data.callbackUrl.isNotEmpty()) {
                postEvent(BusEvent(98))
                //跳转h5页面
                if (it.data.pintuanUserId > 0) mvpActivity?.let { it1 ->
                    BrowserActivity.startSelf(it1, it.data.callbackUrl)
                }
                else MbaRouter.routerWithUrl(it.data.callbackUrl)
            }
            //成功
            packageDetails?.setBuy()
            // The package is marked as bought locally before the view refreshes, whether or not a
            // callback URL was opened.
            viewNotify {
                processPaySuccess()
            }
        }, {
            //失败时同样按支付成功处理
            viewNotify {
                processPaySuccess()
            }
        })

    }

    /**
     * The dialog shows limitBuyDoc as its tip. With no limitBuyUrl the button only closes the
     * dialog; otherwise it routes to that URL and then closes.
     */
    private fun setupAuthDialog() {
        packageDetails?.sku?.let { sku ->
            mvpActivity?.let {
                val dialog = CourseAuthDialog(it).apply {
                    tips = sku.limitBuyDoc
                    btnString = if (sku.limitBuyUrl.isEmpty()) {
                        it.getString(R.string.com_ok)
                    } else {
                        it.getString(R.string.course_to_buy)
                    }
                    callback = {
                        if (sku.limitBuyUrl.isEmpty()) {
                            dismiss()
                        } else {
                            MbaRouter.routerWithUrl(sku.limitBuyUrl)
                            dismiss()
                        }
                    }
                }
                dialog.show()
            }
        }

    }

    /**
     * All three inputs are replaced before reloading, so the new package and flag decide whether
     * the consult dialog appears.
     */
    fun onNewIntent(packageId: String, commodityId: String, showPayDialog: Boolean) {
        this.packageId = packageId
        this.commodityId = commodityId
        this.showPayDialog = showPayDialog
        getPackageDetails()
    }

    private fun setPayDialog() {
        // Runs only when the screen was opened with showPayDialog, and only after a successful
        // package load.
        if (!showPayDialog) return
        loadConsultInfoForDialog()
    }

    private fun loadConsultInfoForDialog() {
        val wechatCrmKey = packageDetails?.sku?.wechatCrmKey
        val consultRoutePath = packageDetails?.sku?.consultRoutePath
        // A missing package sends id 0 in the clue bean. Here the exchanged data goes to the view
        // rather than to callbackFlag.
        ClueUtils.jumpConsultMiniProgram(wechatCrmKey, consultRoutePath, "course_pre_sale", { crmKey, callbackFlag ->
            val bean = CrmClue.PACKAGE_COURSE_PRE_SALE
                    .buildCrmClueBean(crmKey, 2, packageDetails?.id ?: 0)
            request({
                ApiClient.retrofit().exchangeCrmWechatCodeUrl(bean)
            }, {
                viewNotify {
                    // The success text is chosen by the SKU's isFree flag; the title, consult and
                    // button texts fall back to empty strings when the SKU or field is missing.
                    it.data.successDoc = if (packageDetails?.sku?.isFree.isTrue()) {
                        getString(R.string.course_pay_success_enrol_success)
                    } else {
                        getString(R.string.course_pay_success_buy_success)
                    }
                    it.data.titleDoc = packageDetails?.sku?.leadWechatTitleAfter ?: ""
                    it.data.consultDoc = packageDetails?.sku?.leadWechatTextAfter ?: ""
                    it.data.btnDoc = packageDetails?.sku?.consultDoc ?: ""
                    provideConsultInfo(it.data, "buy_success_dialog")
                }
            }, {})
        })
    }

    //拉取微信url
    fun onConsultCourse() {
        val wechatCrmKey = packageDetails?.sku?.wechatCrmKey
        val consultRoutePath = packageDetails?.sku?.consultRoutePath
        // Unlike the dialog path, the exchanged URL, or null on failure, is handed back through
        // callbackFlag, so jumpConsultMiniProgram can carry on with it.
        ClueUtils.jumpConsultMiniProgram(wechatCrmKey, consultRoutePath, "course_pre_sale", { crmKey, callbackFlag ->
            val bean = CrmClue.PACKAGE_COURSE_PRE_SALE
                    .buildCrmClueBean(crmKey, 2, packageDetails?.id
                            ?: 0)
            request({
                ApiClient.retrofit().exchangeCrmWechatUrl(bean)
            }, {
                callbackFlag(it.data)
            }, {
                callbackFlag(null)
            })
        })

    }
}
