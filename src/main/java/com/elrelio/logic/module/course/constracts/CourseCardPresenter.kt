/*
 * Presents course home cards by subscribing a listener to a home-data processor and turning each
 * callback (top banner wrap, live cards, child labels, newer-zone cards) into view notifications
 * through viewNotify. labelId must be set before registerDataResult or refresh, because it is read
 * at each call. Buying runs a chain: joinCourse fetches the sku, processBuy decides by sale
 * status, placeOrder orders free skus, and payOrderAfter routes afterwards. payOrderAfter routes
 * using the card that joinCourse stored. The last top wrap is cached so refreshTableChangeData can
 * recompute its banner height.
 */
package com.elrelio.logic.module.course.constracts

import com.elneren.common.ext.isNull
import com.elneren.common.util.getString
import com.elneren.common.util.toast
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.BrowserActivity
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.module.course.homedata.CourseHomeDataProcessor
import com.elrelio.logic.module.course.homedata.OnNotifyHomeDataResult
import com.elrelio.logic.module.course.homedata.default
import com.elrelio.logic.module.course.homedata.subscribe
import com.elrelio.logic.module.gk.ui.GKMainActivity
import com.elrelio.logic.module.globalmba.ui.GlobalMbaActivity
import com.elrelio.logic.module.mine.ui.OrderActivity
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.ext.homeDefaultLocalTopHeight
import com.elrelio.logic.sys.ext.homeDefaultTopHeight
import com.elrelio.logic.sys.ext.homeTopImgHeight
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.service_lib.api.bean.Card
import com.elrelio.service_lib.api.bean.CourseChildLabel
import com.elrelio.service_lib.api.bean.HomeTopBanner
import com.elrelio.service_lib.api.bean.HomeTopWrap
import com.elrelio.service_lib.api.bean.PlaceOrderReq
import com.elrelio.service_lib.api.bean.Sku
import com.elrelio.service_lib.client.ApiClient
import com.misalix.router.addRouterParam
import java.text.SimpleDateFormat
import java.util.Date

class CourseCardPresenter(view: CourseCardView) : BaseRCPresenter<CourseCardView>(view) {

    /**
     * The processor runs in this presenter's coroutine context.
     */
    private val homeCardDataProcessor =
        CourseHomeDataProcessor.default(this@CourseCardPresenter.coroutineContext)
    /**
     * subscribe receives labelId as it is, while the refresh calls replace null with an empty
     * string.
     */
    var labelId: String? = null

    private val onNotifyHomeDataResult = object : OnNotifyHomeDataResult {
        override fun onTopCollection(topCollection: HomeTopWrap?) {
            provideHomeTopWrap(topCollection)
        }

        override fun onLiveList(liveCard: List<Card>?) {
            liveCard?.run {
                // Caps the live row at four cards, so seven cards become the first four via
                // subList; a null list sends nothing.
                if (liveCard.size > 4) {
                    viewNotify {
                        provideLive(liveCard.subList(0, 4))
                    }
                } else {
                    viewNotify {
                        provideLive(liveCard)
                    }
                }
            }
        }

        // Reports true when the hosting activity no longer matches the current project, for
        // example MainActivity while ProjectController.isGlobalMba is true; any other activity
        // reports false.
        override fun isOverdue(): Boolean {
            when (mvpActivity) {
                is GlobalMbaActivity -> return !ProjectController.isGlobalMba()
                is MainActivity -> return ProjectController.isGlobalMba()
                is GKMainActivity -> return !ProjectController.isGK()
            }
            return false
        }

        // A null list sends the error state instead of labels, and provideChildLabelFinish is sent
        // afterwards in both cases.
        override fun onPageList(list: List<CourseChildLabel>?) {
            if (null != list) {
                viewNotify {
                    provideChildLabel(list)
                }
            } else {
                viewNotify {
                    provideChildLabelError()
                }
            }
            viewNotify {
                provideChildLabelFinish()
            }
        }

        // A null newer-zone list is ignored and the view is not told.
        override fun onNewerZoneLabel(newerZoneLabel: List<CourseChildLabel>?) {
            if (null != newerZoneLabel) {
                viewNotify {
                    provideNewerZoneCards(newerZoneLabel)
                }
            }
        }
    }

    private var topCollection: HomeTopWrap? = null

    fun registerDataResult(isFeatured: Boolean) {
        homeCardDataProcessor.subscribe(isFeatured, onNotifyHomeDataResult, labelId)
    }

    fun refreshHomeLive() {
        homeCardDataProcessor.onRefreshHomeLive()
    }

    fun refreshNewerZones() {
        homeCardDataProcessor.onRefreshNewerZones(labelId ?: "")
    }

    fun refresh(isFeatured: Boolean) {
        homeCardDataProcessor.onRefresh(labelId ?: "", isFeatured = isFeatured)
    }

    /**
     * Normalises the banner, then picks its height. A null wrap becomes a new wrap whose banner
     * has putaway false and localShow true, and a missing banner gets the same default. An
     * existing banner gets localShow = not (putaway and image present). Example: putaway true with
     * a non-empty img gives localShow false and homeTopImgHeight. Example: putaway false gives
     * localShow true and homeDefaultLocalTopHeight. The wrap is changed in place.
     */
    private fun provideHomeTopWrap(topCollection: HomeTopWrap?) {
        var newWrap = topCollection
        if (null != topCollection) {
            topCollection?.apply {
                if (isNull(topBanner)) {
                    topBanner = HomeTopBanner(putaway = false, localShow = true)
                } else {
                    topBanner!!.localShow = !((topBanner!!.putaway) && (topBanner!!.img.isNotEmpty()))
                }
            }
        } else {
            newWrap = HomeTopWrap(null, null, null, HomeTopBanner(putaway = false, localShow = true))
        }
        newWrap?.apply {
            topBanner!!.defaultHeight = if (null != topBanner) {
                if (topBanner!!.putaway) {
                    if (topBanner!!.img.isNotEmpty()) {
                        homeTopImgHeight()
                    } else if (topBanner!!.localShow) {//-当没图片　且可以显示本地图片显示
                        homeDefaultLocalTopHeight()
                    } else {
                        homeDefaultTopHeight()
                    }
                } else {
                    if (topBanner!!.localShow) {
                        homeDefaultLocalTopHeight()
                    } else {
                        homeDefaultTopHeight()
                    }
                }
            } else {
                if (topBanner!!.localShow) {
                    homeDefaultLocalTopHeight()
                } else {
                    homeDefaultTopHeight()
                }
            }
            val wrap = this
            viewNotify {
                provideHomeTopWrap(wrap, true)
            }
            // Cached after notifying, so refreshTableChangeData can rerun this method on the same
            // wrap.
            this@CourseCardPresenter.topCollection = wrap
        }
    }

    /**
     * Set before the sku request so that payOrderAfter can later route to this card's relaUrl.
     */
    private var newerZoneClickCard: Card? = null
    /**
     * Runs only when doOrGoLogin returns true. A null skuId is requested as 0, and request
     * failures are shown as a toast.
     */
    fun joinCourse(card: Card) {
        if (SessionController.doOrGoLogin()) {
            newerZoneClickCard = card
            request({ ApiClient.retrofit().skuDetail(card.skuId ?: 0) }, {
                processBuy(it.data)
            }, {
                it.toast()
            })
        }
    }

    /**
     * Requires login and a non-null dxRole. On success it shows a toast, posts bus event 116 and,
     * when an activity is attached, routes to relaUrl with a crm_Key parameter, which is empty
     * when wechatCrmKey is null.
     */
    fun joinPlan(card: Card) {
        if (SessionController.doOrGoLogin() && null != card.dxRole) {
            request({ ApiClient.retrofit().joinPlan(card.dxRole!!) }, {
                toast(R.string.join_plan_success)
                postEvent(BusEvent(BusEvent.EVENT_PLAN_JOIN_SUCCESS))
                mvpActivity?.run {
                    MbaRouter.routerWithUrl(card.relaUrl.addRouterParam(
                        "crm_Key" to (it.data.wechatCrmKey ?: "")))
                }
            })
        }
    }

    fun refreshTableChangeData() {
        provideHomeTopWrap(topCollection)
    }

    /**
     * Sale statuses 2 to 5 only show a message: sold out, sale start time, sale over or offline.
     * Any other status proceeds to buy. A free sku is ordered directly, and a paid one opens
     * OrderActivity with sku_id and pay_type 16. The sku is returned unchanged.
     */
    private fun processBuy(sku: Sku): Sku {
        newerZoneClickSku = sku
        when (sku.saleStatus) {
            2 -> {
                toastShort(R.string.course_sold_out)
            }
            3 -> toastShort(String.format(getString(R.string.course_sale_time_temp),
                sku.saleStartTime))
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
                    viewNotify {
                        goActivity(OrderActivity::class.java, arrayOf("sku_id" to sku.id.toString(),
                            "pay_type" to 16))
                    }
                }
            }
        }
        return sku
    }

    private fun placeOrder(sku: Sku) {
        // The order request is built from 0, the sku id as a string, and 1.
        val placeOrderReq = PlaceOrderReq(0, sku.id.toString(), 1)
        request({ ApiClient.retrofit().placeOrder(placeOrderReq) }, {
            // Progress 0 sends the user to OrderActivity to pay. Progress 4 means the free order
            // succeeded, so it posts event 68 and continues to payOrderAfter. Any other progress
            // does nothing.
            when (it.data.getOrderProgressInt()) {
                0 -> {
                    viewNotify {
                        goActivity(OrderActivity::class.java, arrayOf("sku_id" to sku.id.toString(),
                            "pay_type" to 16))
                    }
                }
                4 -> {
                    toast(R.string.com_free_get_success)
                    postEvent(BusEvent(68, null))
                    payOrderAfter(it.data.orderCode)
                }
                else -> {
                }
            }
        }, {
            it.toast()
        })
    }

    private fun payOrderAfter(orderCode: String) {
        request({
            ApiClient.retrofit().payOrderAfter(orderCode)
        }, {
            // A non-empty callbackUrl posts event 98 and opens the URL: in BrowserActivity when
            // pintuanUserId is above zero, otherwise through the router.
            if (it.data.callbackUrl.isNotEmpty()) {
                postEvent(BusEvent(98))
                if (it.data.pintuanUserId > 0) {
                    mvpActivity?.run {
                        BrowserActivity.startSelf(this,
                            it.data.callbackUrl)
                    }
                } else {
                    MbaRouter.routerWithUrl(it.data.callbackUrl) {}
                }
            } else {
                // With no callback URL, and also when the request fails, it routes to the clicked
                // card's relaUrl with isFirstBuy=true.
                MbaRouter.routerWithUrl(newerZoneClickCard?.relaUrl.addRouterParam(
                    "isFirstBuy" to true))
            }
        }, {
            MbaRouter.routerWithUrl(newerZoneClickCard?.relaUrl.addRouterParam("isFirstBuy" to true))
        })
    }

    private var newerZoneClickSku: Sku? = null

    /**
     * Empty until the first scroll-to-bottom call, which loads the stored day for the current
     * label.
     */
    private var scrollBottomDate = ""

    /**
     * Records at most one write per day for each label. The stored day is compared with today's
     * server-time date in yyyy-MM-dd format and is persisted only when they differ. A null labelId
     * skips everything.
     */
    fun onScrollToBottom(labelName: String) {
        labelId?.apply {
            if (scrollBottomDate.isEmpty()) {
                scrollBottomDate = UserController.courseLabelScrollToBottomDate(this) ?: ""
            }

            val newDate =
                SimpleDateFormat("yyyy-MM-dd").format(Date(serverTime()))
            if (scrollBottomDate != newDate) {
                scrollBottomDate = newDate
                UserController.putCourseLabelScrollToBottomDate(this, newDate)
            }
        }
    }

}
