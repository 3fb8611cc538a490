/*
 * Shows a mall goods detail screen. It reads a spu id (or, failing that, a sku id) from a router
 * URI or intent extras into the presenter, asks the presenter for the detail, and fills in the
 * banner, price, sku row, title, address, detail images and related items when provideDetail is
 * called back. Picking a sku in GoodsSkuDialog swaps the price and thumbnail row and asks the
 * presenter for a new course estimate, whose result drives the coupon dialog, the discounted and
 * struck-through prices and the buy button. A CountDownTimer shows the remaining new-user welfare
 * time, and address picking and bus events feed back into the presenter.
 */
package com.elrelio.logic.module.mine.ui

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.dp
import com.elneren.common.ext.drawable
import com.elneren.common.ext.drawableLeft
import com.elneren.common.ext.gone
import com.elneren.common.ext.internalStartActivityForResult
import com.elneren.common.ext.onPreDraw
import com.elneren.common.ext.setPaddingRight
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.TimeUtils
import com.elneren.common.util.click
import com.elneren.common.util.toastShort
import com.elneren.common.util.imageloader.loadImage
import com.elneren.common.util.imageloader.loadImageRoundedCorners
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.dialog.ImagePreviewDialog
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.adapter.CourseFavorableAdapter
import com.elrelio.logic.module.mine.constracts.MBaMallDateilsView
import com.elrelio.logic.module.mine.constracts.MbaMallDetailsPresenter
import com.elrelio.logic.module.mine.dialog.GoodsSkuDialog
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.dialog.courseFavorableDialog
import com.elrelio.logic.sys.ext.viewName
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.logic.sys.widget.ShareSheet
import com.elrelio.logic.sys.widget.ShareType
import com.elrelio.service_lib.api.bean.Address
import com.elrelio.service_lib.api.bean.Coupon
import com.elrelio.service_lib.api.bean.CourseEstimateBean
import com.elrelio.service_lib.api.bean.GoodsSku
import com.elrelio.service_lib.api.bean.MbaMallDetail
import com.youth.banner.loader.ImageLoaderInterface
import com.misalix.router.toMbaUri
import com.misalix.router.toSafeLong

import kotlin.LazyThreadSafetyMode

import kotlinx.android.synthetic.main.activity_mba_mall_details.*

import org.simple.eventbus.Subscriber

import per.goweii.anylayer.dialog.DialogLayer

@ViewSourceAnnotation(name = "货架详情页")
class MbaMallDetailsActivity : BaseMvpActivity<MbaMallDetailsPresenter>(), MBaMallDateilsView {

    /**
     * The request codes tell the two address screens apart in onActivityResult. The string keys
     * are read both as intent extras and as URI query parameters.
     */
    companion object {

        /**
         * 选地址 activity 回调参数
         */
        const val REQUEST_CODE_ADD_ADDRESS = 1
        const val REQUEST_CODE_CHOOSE_ADDRESS = 2
        const val INTENT_SPU_ID = "spu_id"
        const val INTENT_SKU_ID = "sku_id"
    }

    /**
     * Built in setGoodsSku only when the detail has skus. It stays null otherwise, so tapping the
     * buy button or the sku row then opens nothing.
     */
    private var skuDialog: GoodsSkuDialog? = null
    /**
     * Rebuilt by setCoupons each time an estimate with a positive deductAllAmount arrives. It is
     * null until then, so tapping the discounted price label does nothing.
     */
    var couponDialog: DialogLayer? = null
    /**
     * One adapter is kept for the screen's lifetime and handed to every new coupon dialog, so
     * takeSuccess can mark a row by its position in the adapter's data.
     */
    private val couponAdapter: CourseFavorableAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CourseFavorableAdapter(null)
    }
    /**
     * Holds the running welfare countdown so it can be cancelled before it is replaced, on expiry
     * and in onDestroy.
     */
    private var countDownTimer: CountDownTimer? = null


    override fun providePresenter(): MbaMallDetailsPresenter {
        return MbaMallDetailsPresenter(this)
    }

    /**
     * A router URI takes priority: when intent.toMbaUri is non-null the id comes from its query
     * parameter, otherwise from the long extra. Both fall back to 0 when the value is absent or
     * toSafeLong gives null.
     */
    override fun parseParam() {
        presenter?.apply {
            val uri = intent.toMbaUri
            spuId = if (uri == null) intent?.getLongExtra(INTENT_SPU_ID, 0L) ?: 0L
                else uri.getQueryParameter(INTENT_SPU_ID)?.toSafeLong() ?: 0L
        }
        // without a spu id the sku id is used instead
        if (presenter?.spuId == 0L) {
            presenter?.apply {
                val uri = intent.toMbaUri
                spuId = if (uri == null) intent?.getLongExtra(INTENT_SKU_ID, 0L) ?: 0L
                    else uri.getQueryParameter(INTENT_SKU_ID)?.toSafeLong() ?: 0L
            }
        }
    }

    /**
     * Reuses this instance for a new target with the same URI-or-extra lookup as parseParam. A
     * non-zero spu id wins, and the sku id is read only when the spu id is 0; the chosen id goes
     * to presenter.onNewIntent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.apply {
            val uri = toMbaUri
            val spuId = if (uri == null) getLongExtra(INTENT_SPU_ID, 0L)
                else uri.getQueryParameter(INTENT_SPU_ID)?.toSafeLong() ?: 0L
            val skuId = if (spuId != 0L) {
                spuId
            } else {
                if (uri == null) getLongExtra(INTENT_SKU_ID, 0L)
                else uri.getQueryParameter(INTENT_SKU_ID)?.toSafeLong() ?: 0L
            }
            presenter?.onNewIntent(skuId)
        }
    }

    override fun initView() {
        // Strikes through the original price. Assigning flags replaces any paint flags already
        // set, which is why anti-aliasing is switched on again afterwards.
        findViewById<TextView>(R.id.tv_class_old_price).paint.apply {
            flags = Paint.STRIKE_THRU_TEXT_FLAG
            isAntiAlias = true
        }

        // The share icons stay hidden until provideDetail knows whether a share URL exists.
        title_1.findViewById<ImageView>(R.id.iv_share).gone()
        title_2.findViewById<ImageView>(R.id.iv_share).gone()

        // Both title bars carry a back button because title_2 fades in over title_1 while the page
        // scrolls.
        listOf(
            title_1.findViewById<ImageView>(R.id.iv_back),
            title_2.findViewById<ImageView>(R.id.iv_back)
        ).click {
            finish()
        }

        // Posted so the drag view has been laid out before its image and its starting height (half
        // the screen) are applied.
        drag_view.post {
            drag_view.setDragRes(R.drawable.iv_artificial_consult)
            drag_view.setInitY(ScreenUtils.getScreenHeight() / 2f)
        }

        // Makes the banner square by setting its height to its width before the first draw. For
        // example, a 1080 px wide banner becomes 1080 px high.
        mall_banner.onPreDraw {
            mall_banner.layoutParams = mall_banner.layoutParams.apply {
                height = mall_banner.width
            }
        }


        //选地址
        tv_address_vlaue.checkLoginEV {
            // With no saved address, the add screen opens in select mode. Otherwise the manager
            // screen opens with the current address id so that address can be preselected. Both
            // screens return through onActivityResult.
            if (presenter?.address == null) {
                internalStartActivityForResult(
                    this@MbaMallDetailsActivity, AddEditActivity::class.java,
                    REQUEST_CODE_ADD_ADDRESS, arrayOf<Pair<String, Any?>>("select_mode" to true)
                )
            } else {
                internalStartActivityForResult(
                    this@MbaMallDetailsActivity, AddManagerActivity::class.java,
                    REQUEST_CODE_CHOOSE_ADDRESS,
                    arrayOf<Pair<String, Any?>>("select_mode" to true, "address_id" to presenter?.address?.id)
                )
            }
        }


        //优惠券
        tv_preferential_price?.click {
            couponDialog?.show()
        }


        // The sourceType lambda supplies the presenter's login source, or an empty string when
        // there is no presenter.
        btn_buy.checkLoginEV(from = {
            presenter?.fetchSourceLogin() ?: ""
        }) {
            // If checkNewWelfare reports true, the purchase is refused. The welfare badge switches
            // to its expired look and the button is redrawn, which disables it.
            if (presenter?.checkNewWelfare() == true) {
                toastShort(R.string.new_welfare_expired)
                welfareExpire(false)
                setBuyButton()
                return@checkLoginEV
            }
            skuDialog?.show()
        }

        ll_sku.checkLoginEV(from = {
            presenter?.fetchSourceLogin() ?: ""
        }) {
            skuDialog?.show()
        }



        // The title bar's alpha grows with scroll distance over the part of the banner the bar
        // does not cover. For example, with a 1080 banner, a 160 bar and scrollY 460, alpha is 460
        // / 920 = 0.5; from 920 on it is 1 or more.
        scroll_view.setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            val alpha = kotlin.math.abs(scrollY).toFloat() / (mall_banner.measuredHeight - title_2.measuredHeight)
            title_2.alpha = alpha
        }
    }

    /**
     * Starts the flow: the presenter fetches the detail and reports back through provideDetail.
     */
    override fun loadData() {
        presenter?.fetchMallDetail()
    }

    /**
     * Called by the presenter after placeOrderAddress. It joins province, city, area and detail
     * with spaces, in the same format as setGoodsAddress.
     */
    override fun provideOrderAddress(address: Address) {
        tv_address_vlaue.apply {
            text = String.format("%s %s %s %s", address.provinceName, address.cityName, address.areaName, address.addressDetail)
        }
    }

    /**
     * setGoodsSku runs first, clearing any sku choice and requesting an estimate. The setPrice
     * call after it repeats the spu-level price, which also covers a detail with no skus, where
     * createNotChooseSkuItem is skipped.
     */
    override fun provideDetail(data: MbaMallDetail) {
        //sku设置
        setGoodsSku(data)

        //设置金额
        setPrice(
            data.spuStyle, data.salePrice, data.salePriceName, data.coinDeductAmountName, data.coinDeductAmount
        )

        setRelaSku(data)

        //标题设置
        setGoodsTitle(data)

        //物流地址设置
        setGoodsAddress(data)

        //商品介绍图片
        setDetailImage(data)

        //轮播图
        setTopBanner(data)

        // The countdown starts only when the user is new, welfare has not expired and the goods is
        // a new-user sku.
        countDownTimer(data.newUserSku)

        title_1.findViewById<ImageView>(R.id.iv_share).apply {
            // Sharing is hidden for new-user skus and when no share route URL exists.
            visibility = if (data.newUserSku || data.shareRouteUrl.isNullOrBlank()) View.GONE else View.VISIBLE
            click {
                showShareDialog(data)
            }
        }
        title_2.findViewById<ImageView>(R.id.iv_share).apply {
            visibility = if (data.newUserSku|| data.shareRouteUrl.isNullOrBlank()) View.GONE else View.VISIBLE
            click {
                showShareDialog(data)
            }
        }

        //客服点击回调
        drag_view.dragViewCallback {
            presenter?.consult()
        }
    }

    /**
     * Builds a URL share from the spu name, subtitle and image440, with the page name taken from
     * viewName(). A null share URL becomes an empty string.
     */
    private fun showShareDialog(data: MbaMallDetail) {
        ShareSheet(this).provideShareTitle(data.spuName).provideShareUrl(data.shareRouteUrl ?: "").provideSharePageName(viewName()).provideShareContent(data.subTitle).provideShareImgUrl(data.image440) // 分享的图片
            .setShareType(ShareType.URL).showActionBrowser().show()
    }

    /**
     * Ticks once a second, starting from UserController.surplusWelfareTime(). Each tick shows
     * whole seconds left, so 125000 ms passes 125 to friendlyTimeSpan2. When the timer finishes,
     * the badge switches to its expired look.
     */
    private fun countDownTimer(newUserSku: Boolean) {
        countDownTimer?.cancel()
        if (UserController.isNewUser() && !UserController.isWelfareExpire() && newUserSku) {
            ll_new_welfare.visible()
            val time = UserController.surplusWelfareTime()
            countDownTimer = object : CountDownTimer(time, 1000) {
                override fun onTick(l: Long) {
                    tv_new_welfare.text = TimeUtils.friendlyTimeSpan2(l / 1000)
                }

                override fun onFinish() {
                    this@MbaMallDetailsActivity.welfareExpire(SessionController.isLogin())
                }
            }.apply { start() }
        } else {
            ll_new_welfare.gone()
        }
    }


    /**
     * Without skus, the sku row and its choose hint are hidden and no dialog is built. Otherwise
     * the row starts unchosen, and the dialog's callbacks route a choice or a cleared choice back
     * into the row, a confirm into presenter.toBuy and an expiry into welfareExpire.
     */
    private fun setGoodsSku(data: MbaMallDetail) {
        val skuList = data.skuList
        if (skuList.isNullOrEmpty()) {
            ll_sku.gone()
            tv_sku_choose.gone()
            skuDialog = null
            return
        } else {
            createNotChooseSkuItem(skuList, data)
        }

        tv_sku_num.apply {
            text = getString(R.string.mine_mall_sku_num, skuList.size.toString())
            background = ShapeBuilder().apply {
                corner(4F)
                solid("#F6F6F7")
            }.build()
        }

        skuDialog = GoodsSkuDialog(this, data, {
            // A null choice means the selection was cleared. The !! holds because this dialog is
            // only built after the empty check above.
            if (it == null) {
                createNotChooseSkuItem(data.skuList!!, data)
            } else {
                createChooseSkuItem(it)
            }
        }, {
            presenter?.toBuy()
        }, {
            welfareExpire(false)
        })
    }

    private fun setRelaSku(data: MbaMallDetail) {
        val relaSkuList = data.relaSkuList
        relevanceView.setRelaSkuList(relaSkuList,presenter?.spuId.toString())
        relevanceView.setCourseClickListener {
            // Routes to the related item's URL. The lambda passed to routerWithUrl closes this
            // screen when the item's type is 1 or 2.
            MbaRouter.routerWithUrl(it.relaRoute) {
                if (it.type == 2 || it.type == 1) {
                    finish()
                }
            }
        }
    }

    /**
     * Resets the sku row to unchosen: clears presenter.skuId, restores the spu-level price, shows
     * the sku count and up to three thumbnails (indices 0 to 2), then requests an estimate without
     * a sku.
     */
    private fun createNotChooseSkuItem(skuList: List<GoodsSku>, data: MbaMallDetail) {
        presenter?.skuId = null
        setPrice(
            data.spuStyle, data.salePrice, data.salePriceName, data.coinDeductAmountName, data.coinDeductAmount
        )
        tv_sku.text = getString(R.string.mine_mall_not_choose)
        tv_sku_num.visible()
        // Clearing the old thumbnails first stops repeated calls from piling up images.
        ll_sku_img.removeAllViews()
        skuList.forEachIndexed { index, mallDetailSku ->
            if (index <= 2) {
                ImageView(this).apply {
                    ll_sku_img.addView(this)
                    // The cast holds because addView on the LinearLayout has already given the
                    // view default LinearLayout params. Setting the params before addView would
                    // find them null.
                    layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                        setMargins(0, 0, 10.dp, 0)
                        width = 32.dp
                        height = 32.dp
                    }
                    loadImageRoundedCorners(mallDetailSku.image440, 4.dp)
                }
            }
        }
        presenter?.courseEstimate()
    }

    /**
     * Shows a single chosen sku. It sets that sku's price (a null sale price counts as 0), its
     * name in the label and one thumbnail, and records its id on the presenter before requesting
     * that sku's estimate.
     */
    private fun createChooseSkuItem(mallDetailSku: GoodsSku) {
        mallDetailSku.apply {
            setPrice(
                spuStyle,
                salePrice ?: 0,
                getPriceName(),
                coinDeductAmountName,
                coinDeductAmount
            )
            presenter?.skuId = skuId
            tv_sku.text = String.format(getString(R.string.already_choose), skuName)
            tv_sku_num.gone()
            ll_sku_img.removeAllViews()
            ImageView(this@MbaMallDetailsActivity).let {
                ll_sku_img.addView(it)
                it.layoutParams = (it.layoutParams as LinearLayout.LayoutParams).apply {
                    setMargins(0, 0, 10.dp, 0)
                    width = 32.dp
                    height = 32.dp
                }
                it.loadImageRoundedCorners(image440, 8.dp)
            }
            presenter?.courseEstimate(skuId)
        }

    }

    /**
     * Marks the coupon at this position as taken and redraws only that row. The position comes
     * from the child click handler installed in setCoupons.
     */
    override fun takeSuccess(position: Int) {
        (couponAdapter.data[position] as Coupon).takeStatus = true
        couponAdapter.notifyItemChanged(position)
    }

    /**
     * Disables buying and shows the under-stock label. A later setBuyButton call can enable the
     * button again based on the stock value.
     */
    override fun noInventory() {
        btn_buy.isEnabled = false
        btn_buy.text = getString(R.string.mine_mall_under_stock)
    }

    /**
     * Runs once the presenter's estimate has arrived. The checked sku in the detail, if any,
     * decides which original price is shown. A positive deductAllAmount shows the discounted price
     * and rebuilds the coupon dialog.
     */
    override fun courseEstimate() {
        setBuyButton()

        val sku = presenter?.mallDetail?.skuList?.firstOrNull { it.check }
        skuDialog?.updateCourseEstimateBean(presenter?.courseEstimateBean, sku)

        if ((presenter?.courseEstimateBean?.deductAllAmount ?: 0) > 0) {
            setCoupons(presenter?.courseEstimateBean)
            tv_preferential_price.visible()
            tv_preferential_price.text = String.format(getString(R.string.com_preferential_price), presenter?.courseEstimateBean?.actualAmountName)
        } else {
            tv_preferential_price.gone()
        }

        //当前显示优惠价  原价-实付价格
        tv_class_old_price.apply {
            // The struck-through price shows only when no discounted price is shown and the
            // relevant original price is non-zero. With no checked sku the detail's own price is
            // used, and a missing detail counts as non-zero.
            visibility =
                if (tv_preferential_price.visibility == View.GONE && if (sku != null) sku.originalPrice != 0 else presenter?.mallDetail?.originalPrice != 0) View.VISIBLE else View.GONE
            text = String.format(
                getString(R.string.com_old_price_temp), if (sku != null) sku.originalPriceName else presenter?.mallDetail?.originalPriceName
            )
        }
    }

    /**
     * Stops the countdown and restyles the badge: the icon is hidden, the expired text is centred,
     * the width is fixed at 76 dp and the background turns grey with two rounded corners.
     */
    override fun welfareExpire(buyBtnEnabled: Boolean) {
        countDownTimer?.cancel()
        iv_new_welfare.gone()
        tv_new_welfare.text = tv_new_welfare.context.getString(R.string.new_welfare_expired)
        tv_new_welfare.gravity = Gravity.CENTER
        tv_new_welfare.setPaddingRight(0)
        ll_new_welfare.layoutParams.width = 76.dp
        ll_new_welfare.background = ShapeBuilder().apply {
            corner(0f, 10f, 10f, 0f)
            solid("#878787")
        }.build()
    }

    /**
     * The incoming time is an absolute end in ms, and the remaining span is that minus
     * serverTime(). For example, an end of 1,000,000 and a server time of 940,000 give a 60-second
     * countdown. The old timer is cancelled first so two timers never tick at once.
     */
    override fun refreshWelfare(time: Long) {
        countDownTimer?.cancel()
        countDownTimer = null

        val currentServerTimeMs = serverTime()
        val time = time - currentServerTimeMs
        countDownTimer = object : CountDownTimer(time, 1000) {
            override fun onTick(l: Long) {
                tv_new_welfare.text = TimeUtils.friendlyTimeSpan2(l / 1000)
            }

            override fun onFinish() {
                this@MbaMallDetailsActivity.welfareExpire(SessionController.isLogin())
            }
        }.apply { start() }
    }


    /**
     * Only a successful pick from either address screen is handled. The returned address id, or 0
     * when missing, goes to placeOrderAddress, which reports back through provideOrderAddress.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_ADD_ADDRESS || requestCode == REQUEST_CODE_CHOOSE_ADDRESS) {
            if (resultCode == RESULT_OK) {
                val address = data?.getParcelableExtra<Address>("result_addr")
                presenter?.placeOrderAddress(address?.id ?: 0)
            }
        }
    }

    /**
     * Cancelling stops the timer from calling into views after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    /**
     * Creates a new dialog on the shared adapter and reinstalls the child click handler. The
     * handler runs a login check with a lambda that dismisses the dialog, and claims an untaken
     * coupon through the presenter, which then calls takeSuccess.
     */
    private fun setCoupons(courseEstimateBean: CourseEstimateBean?) {
        couponDialog = courseFavorableDialog(this, courseEstimateBean, couponAdapter)
        couponAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            checkLoginEV(this, "优惠券", { couponDialog?.dismiss() }) {
                val coupon = couponAdapter.data[position] as Coupon
                if (!coupon.takeStatus) {
                    presenter?.takeCoupon(coupon.couponId?.toInt() ?: 0)
                }
            }
        }
        couponAdapter.setNewData(courseEstimateBean?.couponList)
    }

    /**
     * For spuStyle 1, the price is text with an optional 12 sp currency prefix, which is left out
     * when the price is 0. Any other style shows the coin icon to the left of the plain price
     * name. The deduction line hides when coinDeductAmount is 0.
     */
    private fun setPrice(
        spuStyle: Int, price: Int, priceName: String?, coinDeductAmountName: String?, coinDeductAmount: Int
    ) {
        if (spuStyle == 1) {
            tv_price.drawableLeft(null)
            tv_price.text = SpanUtils().apply {
                if (price == 0) {
                    // Leaving the builder untouched means a zero price shows only priceName.
                    this
                } else {
                    append(getString(R.string.com_price)).setFontSize(12, true)
                }
            }.append(priceName.orEmpty()).create()

        } else {
            tv_price.drawableLeft(drawable(R.drawable.ic_gold_mba_coin_small))
            tv_price.text = priceName
        }

        tv_max_deductible_amount.apply {
            visibility = if (coinDeductAmount == 0) View.GONE else View.VISIBLE
            text = String.format(getString(R.string.mine_mall_coin_deduction), coinDeductAmountName)
        }
    }

    /**
     * The first matching case wins: the welfare check, then zero stock, then an untaken first
     * coupon, then spuStyle 2, then the default label. The welfare check or zero stock disables
     * the button, and the bottom sale count goes on a second line at 10 sp.
     */
    private fun setBuyButton() {
        val text = when {
            presenter?.checkNewWelfare() == true -> {
                getString(R.string.mine_mall_not_new_user)
            }
            presenter?.mallDetail?.stock == 0 -> {
                getString(R.string.course_sold_out)
            }
            presenter?.courseEstimateBean?.couponList?.firstOrNull()?.takeStatus == false -> {
                getString(R.string.com_coupon_purchase)
            }
            presenter?.mallDetail?.spuStyle == 2 -> {
                "立即兑换"
            }
            else -> {
                getString(R.string.com_buy_now)
            }
        }
        btn_buy.apply {
            if (presenter?.checkNewWelfare() == true) {
                isEnabled = false
            } else {
                isEnabled = presenter?.mallDetail?.stock != 0
            }

            this.text = SpanUtils().append(text).setFontSize(16, true).append("\n")
                .append(presenter?.mallDetail?.bottomSaleNum ?: "").setFontSize(10, true).create()

        }
    }

    /**
     * The spu name goes both to the body title and to the fading title bar. The subtitle row hides
     * when the subtitle is blank.
     */
    private fun setGoodsTitle(data: MbaMallDetail) {
        tv_goods_title.text = data.spuName
        title_2.findViewById<TextView>(R.id.tv_title).text = data.spuName
        tv_sub_title.text = data.subTitle
        tv_sub_title.visibility = if (data.subTitle.isNotBlank()) View.VISIBLE else View.GONE
    }

    /**
     * Shows the detail's default address, or a choose-address prompt when there is none.
     */
    private fun setGoodsAddress(data: MbaMallDetail) {
        tv_address_vlaue.apply {
            val address = data.defaultAddress
            if (address != null) {
                text = String.format("%s %s %s %s", address.provinceName, address.cityName, address.areaName, address.addressDetail)
            } else {
                text = getString(R.string.mine_mall_choose_address)
            }
        }

    }

    /**
     * A null or empty image list swaps the detail pictures for the empty-intro layout.
     */
    private fun setDetailImage(data: MbaMallDetail) {
        tv_empty_msg.gone()
        val spuImgList = data.spuImg
        if (spuImgList.isNullOrEmpty()) {
            picture_details.gone()
            ly_course_intro_empty.visible()
        } else {
            ly_course_intro_empty.gone()
            picture_details.setImages(spuImgList)
        }
    }

    private fun setTopBanner(data: MbaMallDetail) {
        // coverImage holds image URLs separated by ';'. The same list backs both the banner and
        // the preview dialog, which opens at the tapped position.
        val list = data.coverImage.split(";")
        mall_banner.apply {
            setOnBannerListener { position ->
                ImagePreviewDialog(this@MbaMallDetailsActivity).title(getString(R.string.mine_mall_goods_details_image)).setImageUrl(list).defaultIndex(position)
                    .show()
            }.setImageLoader(BannerImageLoader()).update(list)
        }

    }

    /**
     * Each banner page is a full-size, center-cropped ImageView, and each path is loaded by its
     * string form.
     */
    inner class BannerImageLoader : ImageLoaderInterface<ImageView> {
        override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
            imageView?.loadImage(path?.toString())
        }

        override fun createImageView(context: Context?): ImageView {
            return ImageView(context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
        }

    }

    /**
     * Event 107 reloads new-user info. Events 127 and 15 re-request the estimate for
     * presenter.lastSkuId, but only when a detail is loaded and it is not a new-user sku.
     */
    @Subscriber
    private fun handleEvent(event: BusEvent) {
        when (event.eventId) {
            BusEvent.EVENT_LOGIN_SUCCESS -> {
                presenter?.fetchNewUserInfo()
            }
            127, 15 -> {
                presenter?.let {
                    if (it.mallDetail?.newUserSku == false) {
                        presenter?.courseEstimate(it.lastSkuId)
                    }
                }
            }
        }
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_mba_mall_details
    }

    /**
     * Returning true is what lets handleEvent receive bus events.
     */
    override fun useEventBus(): Boolean {
        return true
    }
}
