/*
 * Runs the order confirmation screen: it reads launch parameters into an OrderPresenter, asks it
 * for a pre-order, and redraws the whole page each time the presenter calls back through
 * OrderView. User choices (pay mode, coin switch, coupon, installment plan, address) are written
 * straight into presenter fields and then followed by a recompute, so the presenter holds the
 * order state and this activity only mirrors it. Submission checks binding, protocol and email
 * before calling placeOrder. Pay results arrive over the event bus, and the success path posts
 * further bus events before moving on or asking for the order state.
 */
package com.elrelio.logic.module.mine.ui

import android.app.Activity
import android.content.Intent
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.ext.color
import com.elneren.common.ext.drawable
import com.elneren.common.ext.drawableEnd
import com.elneren.common.ext.drawableLeft
import com.elneren.common.ext.gone
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.internalStartActivityForResult
import com.elneren.common.ext.visible
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elneren.common.util.logD
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.course.ui.BuySuccessActivity
import com.elrelio.logic.module.login.ui.BindActivity
import com.elrelio.logic.module.mine.adapter.OrderCouponAdapter
import com.elrelio.logic.module.mine.adapter.OrderGiftGoodsAdapter
import com.elrelio.logic.module.mine.adapter.OrderSubSkuAdapter
import com.elrelio.logic.module.mine.constracts.OrderPresenter
import com.elrelio.logic.module.mine.constracts.OrderView
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.dialog.BottomListDialogLayer
import com.elrelio.logic.sys.dialog.OrderFenQiDialog
import com.elrelio.logic.sys.eventreport.umeng.MBA_Order
import com.elrelio.logic.sys.pay.WechatCashier
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.Address
import com.elrelio.service_lib.api.bean.FenQi
import com.elrelio.service_lib.api.bean.GiftGoodsInfo
import com.elrelio.service_lib.api.bean.ItemListItem
import com.elrelio.service_lib.api.bean.OrderGroupSubSkuListItem
import com.elrelio.service_lib.api.bean.OrderInfo
import com.elrelio.service_lib.api.bean.UserCoupon
import com.yydcdut.markdown.MarkdownConfiguration
import com.yydcdut.markdown.MarkdownProcessor
import com.yydcdut.markdown.syntax.text.TextFactory
import com.yydcdut.markdown.theme.ThemeDefault
import com.misalix.router.toMbaUri
import kotlinx.android.synthetic.main.activity_order.*
import org.simple.eventbus.Subscriber
import per.goweii.anylayer.Layer

/**
 * Implements OrderView, so every override below is a presenter callback; the synthetic view ids
 * come from activity_order.
 */
class OrderActivity : BaseMvpActivity<OrderPresenter>(), OrderView {

    /**
     * Set from presenter.isNeedAddress in provideOrderInfo and read by provideOrderAddress; it
     * stays false until the first order info arrives, so the address row starts hidden.
     */
    private var needAddr = false

    //优惠券列表弹窗
    private var couponListDialog: BottomListDialogLayer? = null

    //分期弹窗
    private var fenqiDialog: OrderFenQiDialog? = null

    override fun provideViewRes(): Int = R.layout.activity_order

    override fun providePresenter(): OrderPresenter? {
        return OrderPresenter(this)
    }

    /**
     * Each pay row ticks its own checkbox and clears the other two by hand, so the three boxes act
     * as a single choice. It then stores its payMode (1, 2 or 4, matching the payModeList values
     * checked in provideOrderInfo) and asks the presenter to recompute.
     */
    override fun initView() {
        sw_use_coin.click {
            presenter?.useCoin = sw_use_coin.isChecked
            presenter?.computeOrder()
        }
        ly_alipay.click {
            cb_alipay.isChecked = true
            cb_wechat.isChecked = false
            cb_huabei.isChecked = false
            presenter?.payMode = 1
            tv_fenqi_detail.gone()
            presenter?.computeOrder()
        }
        ly_wechat.click {
            cb_wechat.isChecked = true
            cb_alipay.isChecked = false
            cb_huabei.isChecked = false
            presenter?.payMode = 2
            tv_fenqi_detail.gone()
            presenter?.computeOrder()
        }
        // Only this row shows the installment detail text and calls computeOrderWithFenQi instead
        // of computeOrder.
        ly_huabei.click {
            cb_huabei.isChecked = true
            cb_wechat.isChecked = false
            cb_alipay.isChecked = false
            presenter?.payMode = 4
            tv_fenqi_detail.visible()
            presenter?.computeOrderWithFenQi()
        }
        tv_order_submit.click {
            checkToBuy()
        }
        coupon_layout.click {
            couponListDialog?.show()
        }
        // With no address yet, the user goes to the add screen; otherwise the manager opens with
        // the current id. Both results come back through onActivityResult.
        layout_location.click {
            if (presenter?.address == null) {
                internalStartActivityForResult<AddEditActivity>(
                    REQUEST_CODE_ADD_ADDRESS,
                    "select_mode" to true
                )
            } else {
                internalStartActivityForResult<AddManagerActivity>(
                    REQUEST_CODE_CHOOSE_ADDRESS,
                    "select_mode" to true,
                    "address_id" to presenter?.address?.id
                )
            }
        }
    }

    /**
     * Launch values go into the presenter before loadData runs. When the intent carries a router
     * uri, the coupon, share and order-code values come only from its query, and the plain extras
     * are ignored; any missing value becomes "". For example, a uri without couponId yields ""
     * even if a couponId extra is present. payFromType defaults to 16.
     */
    override fun parseParam() {
        super.parseParam()
        presenter?.skuId = intent.getStringExtra(SKU_ID_PARAM) ?: ""
        presenter?.routerUri = intent.getStringExtra("url") ?: ""
        presenter?.payFromType = intent.getIntExtra(PAY_FROM_TYPE, 16)
        presenter?.address = intent.getParcelableExtra<Address>(ORDER_FROM_ADDRESS)
        val uri = intent.toMbaUri
        presenter?.couponId =
            if (uri == null) intent.getStringExtra(COUPON_ID) ?: "" else uri.getQueryParameter(
                COUPON_ID
            ) ?: ""
        presenter?.shareId =
            if (uri == null) intent.getStringExtra(SHARE_ID) ?: "" else uri.getQueryParameter(
                SHARE_ID
            ) ?: ""
        presenter?.shareType =
            if (uri == null) intent.getStringExtra(SHARE_TYPE) ?: "" else uri.getQueryParameter(
                SHARE_TYPE
            ) ?: ""
        presenter?.outerOrderCode =
            if (uri == null) intent.getStringExtra(ORDER_CODE) ?: "" else uri.getQueryParameter(
                ORDER_CODE
            ) ?: ""
    }

    /**
     * The loading state stays up until provideOrderInfo calls showContent.
     */
    override fun loadData() {
        stateLayout.showLoading()
        presenter?.preOrder()
    }

    override fun useEventBus(): Boolean = true
    //region 获取下单地址
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == REQUEST_CODE_ADD_ADDRESS || requestCode == REQUEST_CODE_CHOOSE_ADDRESS) && resultCode == Activity.RESULT_OK) {
            val addr = data?.getParcelableExtra<Address>("result_addr")
            val id = addr?.id ?: 0
            presenter?.placeOrderAddress(id)
        }
    }
    //endregion
    override fun onPreOrderErr() {
        tv_order_submit.isEnabled = false
    }

    //region 分期
    override fun provideFenqi(data: List<FenQi>) {
        if (fenqiDialog == null) {
            fenqiDialog = OrderFenQiDialog(this).apply {
                setConfirmListener(object : OrderFenQiDialog.ConfirmListener {
                    override fun onConfirm(fenqi: FenQi?) {
                        if (fenqi == null) {
                            return
                        }
                        presenter?.fenqi = fenqi
                        setFenQiText(fenqi)
                    }

                })
                onDismissListener(object : Layer.OnDismissListener {
                    override fun onDismissing(layer: Layer) {

                    }

                    // Runs when the dialog closes without a confirmed choice: if the presenter
                    // still has no plan, the first entry flagged check becomes the plan, and the
                    // text shows it.
                    override fun onDismissed(layer: Layer) {
                        if (presenter?.fenqi == null) {
                            //没有选择分期，默认选择一个
                            val firstFenqi: FenQi? = data.firstOrNull { it.check }
                            if (firstFenqi != null) {
                                presenter?.fenqi = firstFenqi
                                setFenQiText(firstFenqi)
                            }
                        }
                    }
                })
            }
        }
        fenqiDialog?.provideFenQiData(data)
        fenqiDialog?.show()
    }

    /**
     * Picks one of three texts. With fqNum 0 it shows the no-fee string. With serviceAmount 0 it
     * formats payAmountName and fqNum, for example 3 instalments. Otherwise it also adds rate.
     */
    private fun setFenQiText(fenqi: FenQi) {
        tv_fenqi_detail.text = if (fenqi.fqNum == 0) {
            getString(R.string.order_not_fenqi_fee)
        } else {
            if (fenqi.serviceAmount == 0) {
                val str = getString(R.string.order_fenqi_pay_temp_mx)
                String.format(str, fenqi.payAmountName, fenqi.fqNum)
            } else {
                val str = getString(R.string.order_fenqi_pay_temp)
                String.format(str, fenqi.payAmountName, fenqi.fqNum, fenqi.rate)
            }
        }
    }

    override fun refreshFenQi(fenqi: FenQi) {
        setFenQiText(fenqi)
    }
    //endregion

    override fun provideOrderInfo(data: OrderInfo, isUpdate: Boolean) {
        stateLayout.showContent()
        tv_order_submit.isEnabled = true
        needAddr = presenter?.isNeedAddress(data) ?: false
        provideOrderAddress(presenter?.address)
        // If an address is required, the presenter is told the current address id, or 0 when there
        // is none.
        if (needAddr) {
            presenter?.placeOrderAddress(presenter?.address?.id ?: 0)
        }

        // Everything below runs only when itemList is non-null and reads the first item's sku.
        data.itemList?.let {
            val sku = it[0].sku
            tv_order_title.text = sku.skuName
            // isRMBPay decides the currency display throughout. RMB gets a "¥" prefix and the
            // price template. Otherwise the raw amount name is shown with the coin icon on the
            // left and tv_yang visible.
            tv_yang.visibility = if (!data.isRMBPay) View.VISIBLE else View.GONE
            tv_order_sku_price.text = if (data.isRMBPay) "¥" + data.totalAmountName else data.totalAmountName
            tv_goods_money_value.text = if (data.isRMBPay) {
                val str = getString(R.string.com_price_temp)
                String.format(str, data.totalAmountName)
            } else {
                data.totalAmountName
            }
            tv_goods_money_pay.text = if (data.isRMBPay) getString(R.string.mine_order_details_goods_money) else "大师币数量"
            tv_goods_money_value.drawableLeft(if (data.isRMBPay) null else drawable(R.drawable.ic_gold_mba_coin_small))
            // The rebuy deduction row appears only for a positive rebuyDeductAmount, though its
            // text is always filled.
            ly_already_pay.visibility = if (data.rebuyDeductAmount > 0) View.VISIBLE else View.GONE
            tv_already_pay.text =
                String.format(getString(R.string.com_deduction_temp), data.rebuyDeductAmountName)
            // A null or empty coupon list hides the coupon row.
            coupon_layout.visibility = if ((data.couponList?.size ?: 0) > 0) View.VISIBLE else View.GONE
            btn_use_coupon.text =
                String.format(getString(R.string.com_deduction_temp), data.couponDeductAmountName)
            tv_order_price.text = if (data.isRMBPay) {
                SpanUtils()
                    .append(getString(R.string.com_price))
                    .setFontSize(11, true)
                    .append(data.actualAmountName)
                    .create()
            } else {
                data.dsbCnt
            }
            tv_order_price.drawableLeft(if (data.isRMBPay) null else drawable(R.drawable.ic_gold_mba_coin_small))
            tv_actually_paid_price.text = data.actualAmountName

            // A coin deduction of zero or less hides the coin row, so the switch text is never
            // filled with a zero count.
            if (data.coinDeductNum <= 0) {
                ly_coin.visibility = View.GONE
            } else {
                ly_coin.visibility = View.VISIBLE
                tv_coin.text = String.format(getString(R.string.com_coin_temp_1), data.coinDeductNum.toString())
                tv_coin_1.text =
                    String.format(getString(R.string.com_coin_temp_2), data.coinDeductAmountName)
            }
            // The switch follows the server's useCoinDeduct value after each recompute, not only
            // the user's last tap.
            sw_use_coin.isChecked = data.useCoinDeduct
            //邮箱
            ly_order_email.visible(sku.type == 6)
            //协议
            val holderMarkDown = data.protocolDoc
            val holderSelected = data.protocolSelected
            // A null protocolSelected counts as unselected.
            processProtocol(holderMarkDown, holderSelected ?: false)
            //skuList
            listSku(sku.groupSubSkuList)
            //附加商品转换为赠品信息
            listAddition(data.additionList?.toGiftGoodsInfo())
            processArtOrder(data)
            // With an empty payModeList nothing here changes. Otherwise each row shows only when
            // its mode is in the list, and mode 12 also shows the balance from the user profile.
            // If the current payMode is listed and the presenter reports a huabei origin,
            // payFromType returns to 16 and the huabei row is clicked. If the current payMode is
            // not listed, the alipay row is clicked when alipay is listed. For example, list [1, 2]
            // with payMode 4 switches to payMode 1 and recomputes, while list [2] with payMode 1
            // clicks nothing, as a recompute would bring the same list back again.
            data.payModeList.let {
                if (it.isNotEmpty()) {
                    ly_alipay.visible(it.contains(1))
                    ly_wechat.visible(it.contains(2))
                    ly_huabei.visible(it.contains(4))
                    ly_dsb.visibility = (if (it.contains(12)) {
                        tv_dsb_detail.text = "余额: ${UserController.loadUserProfile().statis.dsb}"
                        View.VISIBLE
                    } else View.GONE)
                    val contains = it.contains(presenter?.payMode)
                    if (contains) {
                        if (presenter?.isFromHuaBeiPay() == true) {
                            presenter?.payFromType = 16
                            ly_huabei.performClick()
                        }
                    }
                    if (!contains && it.contains(1))
                        ly_alipay.performClick()
                }
            }
        }
    }

    /**
     * For an artificial unpaid order, the coupon row and coin switch are locked, the arrow is
     * removed, and the coupon dialog is not rebuilt, so couponListDialog keeps whatever it held
     * before.
     */
    private fun processArtOrder(orderInfo: OrderInfo) {
        coupon_layout.isClickable = !orderInfo.isArtificialUnPay
        sw_use_coin.isEnabled = !orderInfo.isArtificialUnPay
        if (orderInfo.isArtificialUnPay) {
            btn_use_coupon.setCompoundDrawables(null, null, null, null)
        } else {
            btn_use_coupon.drawableEnd(drawable(R.drawable.icon_right_jiantou))
        }
        if (!orderInfo.isArtificialUnPay) {
            setupCouponDialog(orderInfo.couponList)
        }
    }

    /**
     * Ensures the server's protocolSelected value is applied to the checkbox only once, so later
     * redraws do not undo the user's own tick.
     */
    private var protocolCheckSynced = false
    /**
     * Renders protocolDoc as markdown, and link taps go to MbaRouter.routerWithUrl.
     * LinkMovementMethod is what makes those spans clickable. A null or empty doc hides the whole
     * protocol block.
     */
    private fun processProtocol(protocolDoc: String?, protocolSelected: Boolean) {
        if (!protocolDoc.isNullOrEmpty()) {
            ly_order_protocol.visible()
            val markdownProcessor = MarkdownProcessor(this)
            markdownProcessor.factory(TextFactory.create())
            val markdownConfiguration = MarkdownConfiguration.Builder(this)
                .setTheme(ThemeDefault())
                .setLinkFontColor(color(R.color.courseIndexLearnTime))
                .showLinkUnderline(false)
                .setOnLinkClickCallback { _, link -> MbaRouter.routerWithUrl(link) }
                .build()
            markdownProcessor.config(markdownConfiguration)
            tv_order_protocol.movementMethod = LinkMovementMethod.getInstance()
            tv_order_protocol.text = markdownProcessor.parse(protocolDoc)
            if (!protocolCheckSynced) {
                protocolCheckSynced = true
                cb_order_protocol.isChecked = protocolSelected
            }
        } else ly_order_protocol.gone()
    }

    /**
     * Shows the address row and its text only while needAddr is true; otherwise the row stays
     * hidden whatever address is passed.
     */
    override fun provideOrderAddress(data: Address?) {
        if (needAddr) {
            layout_location.visibility = View.VISIBLE
            setAddress(data)
        } else {
            layout_location.visibility = View.GONE
        }
    }

    /**
     * 校验下单
     */
    private fun checkToBuy() {
        if (!UserController.isBind()) {
            toastShort(R.string.com_no_phone_alert)
            internalStartActivity<BindActivity>("from_source" to "购买绑定")
            return
        }
        // The protocol is required only when the current order info has a non-empty protocolDoc.
        var isProtocol = presenter?.orderInfo?.protocolDoc?.isNotEmpty() ?: false

        if (isProtocol && !cb_order_protocol.isChecked) {
            toastShort(R.string.sku_buy_protocol_alert)
            sv_content.fullScroll(View.FOCUS_DOWN)
            return
        }
        // The email is copied only when its row is visible, which provideOrderInfo sets for
        // sku.type 6.
        if (ly_order_email.visibility == View.VISIBLE) {
            presenter?.email = et_order_email.text.toString()
        }
        presenter?.placeOrder(sw_use_coin.isChecked)
    }

    /**
     * 邮箱无效
     */
    override fun invalidEmail() {
        toastShort(R.string.ques_correcting_order_email_alert)
        et_order_email.requestFocus()
    }
    //region支付结果回调

    @Subscriber
    fun handlePayResult(event: BusEvent) {
        when (event.eventId) {
            16 -> {
                val res = event.obg as WechatCashier.WechatPayResult
                if (res.isSuccess) {
                    presenter?.onPaySuccess()
                } else {
                    presenter?.onPayErr(res.err)
                }
            }
        }
    }

    override fun paySuccess() {
        processBuySuccess()
    }

    /**
     * The error text is re-posted on the bus as a BusEvent with id 91.
     */
    override fun payError(err: String) {
        postEvent(BusEvent(91, err))
    }

    /**
     * Both success callbacks share one path.
     */
    override fun noPaySuccess() {
        processBuySuccess()
    }

    /**
     * Does nothing when the presenter has no orderInfo. Otherwise it posts events 15 (skuType) and
     * 144 (skuId) on the UI thread, then either asks for the order state or opens
     * BuySuccessActivity and finishes.
     */
    private fun processBuySuccess() {
        logD("-[-=-=-=-=-=-  processBuySuccess")
        val orderInfo = presenter?.orderInfo
        orderInfo?.let {
            runOnUiThread {
                postEvent(BusEvent(15, it.skuType))
                postEvent(BusEvent(144, it.skuId))

                //是否是课程和课程包
                val ifArtificial = presenter?.isCourseAndPackage() == true

                // True only for a course or package with pintuanId zero or less (null counts as 0)
                // and no seckill. For example, a course with pintuanId 5 is false and falls
                // through to the isArtificial check.
                val buyArtificialSuccess = ifArtificial
                        && (presenter?.pintuanId ?: 0L) <= 0L
                        && !orderInfo.isSeckill

                if (buyArtificialSuccess)
                    presenter?.checkOrderState()

                when {
                    !buyArtificialSuccess -> {
                        val artificial = presenter?.orderInfo?.isArtificial
                        if (artificial == true) {
                            //如果是陪跑商品，就检查订单状态。
                            presenter?.checkOrderState()
                        }
                        // A null isArtificial matches neither branch, so the screen stays open
                        // without any further call.
                        if (artificial == false) {
                            val orderCode = presenter?.orderInfo?.orderCode ?: ""
                            BuySuccessActivity.start(this, orderCode)
                            finish()

                        }

                    }
                }
            }
            // The report runs outside runOnUiThread, so when this method is called off the UI
            // thread it may run before the events are posted. payMode falls back to -1.
            MBA_Order.reportOrderPayment(it, presenter?.payMode ?: -1, presenter?.couponId, presenter?.couponName)

        }
    }


    //endregion
    override fun onFinish() {
        finish()
    }


    /**
     * 子商品列表
     */
    private fun listSku(skuList: List<OrderGroupSubSkuListItem>?) {
        if (skuList == null || skuList.isEmpty()) {
            tv_contain.gone()
            sku_recycler_view.gone()
        } else {
            tv_contain.visible()
            sku_recycler_view.let { view ->
                val openAdapter = OrderSubSkuAdapter()
                openAdapter.setNewData(skuList)
                view.adapter = openAdapter
            }
        }
    }

    /**
     * The adapter is replaced on each redraw. The expand arrow and the header click handler are
     * set up only for more than two items. The toggle result picks the arrow: true gives up, false
     * gives down.
     */
    private fun listAddition(skuList: List<GiftGoodsInfo>?) {
        if (skuList == null || skuList.isEmpty()) {
            layout_gift_goods.gone()
            rv_addition_list.gone()
            return
        }
        layout_gift_goods.visible()
        val mGiftAdapter = OrderGiftGoodsAdapter()
        rv_addition_list.adapter = mGiftAdapter
        mGiftAdapter.setDefData(skuList)
        val canSpread = skuList.size > 2
        if (canSpread) {
            iv_addition_expand.visible()
            layout_gift_goods.click {
                mGiftAdapter.toggle {
                    if (it) iv_addition_expand.setImageResource(R.drawable.ic_gray_arrow_up_right)
                    if (!it) iv_addition_expand.setImageResource(R.drawable.ic_gray_arrow_down_right)
                }
            }

        }
        if (!canSpread) iv_addition_expand.gone()
    }


    /**
     * With an address, it joins province, city, area and detail with spaces and labels the action
     * as update. With null, it shows placeholder text and labels the action as add.
     */
    private fun setAddress(address: Address?) {
        if (address != null) {
            tv_update.text = getString(R.string.com_update)
            tv_address.text = String.format(
                "%s %s %s %s",
                address.provinceName,
                address.cityName,
                address.areaName,
                address.addressDetail
            )
            tv_user_mobile.text = CommonUtils.formatPhoneNum(address.mobile)
            tv_user_name.text = address.name
        } else {
            tv_address.text = getString(R.string.not_filled_address)
            tv_user_name.text = getString(R.string.to_ensure_delivery_of_the_goods)
            tv_update.text = getString(R.string.com_add)
        }
    }

    // region coupon
    private fun setupCouponDialog(data: List<UserCoupon>?) {
        if (data.isNullOrEmpty()) {
            return
        }
        logD("coupon before setup -> couponPosition=${presenter?.couponPosition},couponId=${presenter?.couponId}")
        val adapter = OrderCouponAdapter(data)

        val header = LayoutInflater.from(this)
            .inflate(R.layout.layout_order_coupon_header, null)
        val cbIgnore = header.findViewById<RadioButton>(R.id.cb_not_use_coupon)
        adapter.addHeaderView(header)

        if (presenter?.couponPosition == -1) {
            // This is set before the header listener is attached at the end, so setup does not
            // trigger a recompute or a dismiss.
            cbIgnore.isChecked = true
            adapter.data.forEach {
                it.check = false
            }
            presenter?.couponId = ""
            presenter?.couponPrimaryId = ""
            presenter?.couponName = ""
        } else {
            data.forEachIndexed { index, userCoupon ->
                if (presenter?.couponPosition == index) {
                    userCoupon.check = true
                    presenter?.couponId = userCoupon.id.toString()
                    presenter?.couponPrimaryId = userCoupon.couponId.toString()
                    presenter?.couponName = userCoupon.coupon.couponName
                } else {
                    userCoupon.check = false
                }
            }
        }

        couponListDialog =
            BottomListDialogLayer(this)
                .setTitle(getString(R.string.order_use_coupon))
                .setLayoutManager(LinearLayoutManager(this, RecyclerView.VERTICAL, false))
                .setAdapter(adapter)
                .build()
        // Selecting a coupon marks only that row, stores its ids, name and position, unticks the
        // header, recomputes the order and closes the dialog.
        adapter.setOnItemClickListener { _, _, position ->
            //点击优惠券
            adapter.data.forEachIndexed { index, userCoupon: UserCoupon ->
                if (index == position) {
                    userCoupon.check = true
                    presenter?.couponId = userCoupon.id.toString()
                    presenter?.couponPrimaryId = userCoupon.couponId.toString()
                    presenter?.couponName = userCoupon.coupon.couponName
                    presenter?.couponPosition = position
                } else {
                    userCoupon.check = false
                }
            }
            // Unticking the header does nothing, because its listener only reacts to being
            // checked.
            cbIgnore.isChecked = false
            adapter.notifyDataSetChanged()
            presenter?.computeOrder()
            couponListDialog?.dismiss()
        }
        // Choosing not to use a coupon clears every mark and coupon field, stores position -1 so
        // the next rebuild keeps this choice, recomputes and closes.
        cbIgnore.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                //点击不使用优惠券
                adapter.data.forEach {
                    it.check = false
                }
                presenter?.couponId = ""
                presenter?.couponPrimaryId = ""
                presenter?.couponName = ""
                presenter?.couponPosition = -1
                adapter.notifyDataSetChanged()
                presenter?.computeOrder()
                couponListDialog?.dismiss()
            }
        }
    }

    //endregion

    private fun List<ItemListItem>.toGiftGoodsInfo(): List<GiftGoodsInfo> {
        return map {
            GiftGoodsInfo(
                it.sku.skuName,
                it.sku.salePrice,
                it.sku.salePriceName
            )
        }
    }

    /**
     * Intent keys and request codes. The two request codes lead to different screens, but
     * onActivityResult treats their results the same way.
     */
    companion object {
        const val SKU_ID_PARAM = "sku_id"
        const val PAY_FROM_TYPE = "pay_type"
        const val ORDER_FROM_ADDRESS = "pay_address"
        const val REQUEST_CODE_ADD_ADDRESS = 1
        const val REQUEST_CODE_CHOOSE_ADDRESS = 2
        const val COUPON_ID = "couponId"
        const val SHARE_ID = "shareId"
        const val SHARE_TYPE = "shareType"
        const val ORDER_CODE = "order_code"
    }
}
