/*
 * Shows the details of one order. An order code is read from the launching intent and handed to
 * the presenter. The presenter then fills each section of the page through the provide* callbacks,
 * and provideContent swaps the loading state for the content. Taps on the page call back into the
 * presenter (pay check, refund apply or progress, group-buy details or invite), while dialog
 * callbacks and bus events request the details again so the page refreshes. The activity owns a
 * countdown timer and two refund dialogs as mutable state; the timer is cancelled on each
 * group-buy update and in onDestroy.
 */
package com.elrelio.logic.module.mine.ui

import android.os.CountDownTimer
import android.text.method.LinkMovementMethod
import android.view.View
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.drawable
import com.elneren.common.ext.drawableLeft
import com.elneren.common.ext.gone
import com.elneren.common.ext.inVisible
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.visible
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.TimeUtils
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.adapter.OrderGiftGoodsAdapter
import com.elrelio.logic.module.mine.adapter.OrderSubSkuAdapter
import com.elrelio.logic.module.mine.constracts.MineOrderDetailPresenter
import com.elrelio.logic.module.mine.constracts.MineOrderDetailView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.dialog.RefundApplyDialog
import com.elrelio.logic.sys.dialog.RefundProgressDialog
import com.elrelio.logic.sys.getQueryParameterString
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.widget.ShareSheet
import com.elrelio.logic.sys.widget.ShareType
import com.elrelio.service_lib.api.bean.AddressInfo
import com.elrelio.service_lib.api.bean.GiftGoodsInfo
import com.elrelio.service_lib.api.bean.OrderGroupSubSkuListItem
import com.elrelio.service_lib.api.bean.OrderRefund
import com.elrelio.service_lib.api.bean.ShareInfo
import com.yydcdut.markdown.MarkdownConfiguration
import com.yydcdut.markdown.MarkdownProcessor
import com.yydcdut.markdown.syntax.text.TextFactory
import com.yydcdut.markdown.theme.ThemeDefault
import com.misalix.router.addEntranceId
import com.misalix.router.toMbaUri
import kotlinx.android.synthetic.main.activity_mine_order_detail.*
import org.simple.eventbus.Subscriber
import per.goweii.anylayer.ktx.doOnDismiss

/**
 *   订单 - 详情
 */
class MineOrderDetailActivity : BaseMvpActivity<MineOrderDetailPresenter>(), MineOrderDetailView {

    /**
     * Layout that backs every synthetic view reference used in this activity.
     */
    override fun provideViewRes(): Int {
        return R.layout.activity_mine_order_detail
    }

    /**
     * The presenter gets this activity as its view, and every provide* method below is a callback
     * from it. Calls through presenter use ?. so they are skipped when it is null.
     */
    override fun providePresenter(): MineOrderDetailPresenter {
        return MineOrderDetailPresenter(this)
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Kept so a running group-buy countdown can be cancelled before a new one starts and when the
     * activity is destroyed. Otherwise old ticks would keep rewriting tv_spelling.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * When this field is null, provideOrderRefund builds a new dialog, and that dialog's dismiss
     * listener sets this field back to null.
     */
    private var refundApplyDialog: RefundApplyDialog? = null
    /**
     * Created on the first refund-progress callback and then reused; each call resets its refund
     * info and callbacks before showing it.
     */
    private var refundProgressDialog: RefundProgressDialog? = null

    /**
     * Created on first use without synchronization, so sku_recycler_view keeps one adapter across
     * refreshes.
     */
    private val subSkuAdapter: OrderSubSkuAdapter by lazy(LazyThreadSafetyMode.NONE) {
        OrderSubSkuAdapter()
    }

    /**
     * Created on first use; it is attached only when a callback brings a non-empty gift list.
     */
    private val giftGoodsAdapter: OrderGiftGoodsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        OrderGiftGoodsAdapter()
    }

    companion object {
        /**
         * One key serves three places: the URI query parameter, the string extra, and the extra
         * passed on to OrderActivity.
         */
        const val PARAM_ORDER_CODE = "order_code"
    }

    override fun initView() {
        //微信咨询
        layout_wechat_consult.click {
            // The route comes from the presenter's loaded order info, so it stays null until
            // detail data has arrived. urlConvert appends the "order_details" entrance id to any
            // non-null URL.
            MbaRouter.routerWithUrl(
                presenter?.orderInfo?.consultRoutePath,
                urlInterceptor = { it?.addEntranceId("order_details") }
            )
        }
    }

    override fun parseParam() {
        super.parseParam()
        presenter?.apply {
            // The URI query parameter wins over the string extra, and an empty string is used when
            // both are absent, so the presenter never receives null. Example: a URI with
            // order_code=A and an extra of B gives A.
            this.orderCode = (
                intent.toMbaUri?.getQueryParameterString(PARAM_ORDER_CODE)
                    ?: intent.getStringExtra(PARAM_ORDER_CODE) ?: ""
            )
        }
    }

    override fun loadData() {
        // The loading state stays on screen until the presenter calls provideContent.
        state_layout.showLoading()
        presenter?.mineOrderDetail()
    }

    @Subscriber
    fun onOrderPay(event: BusEvent) {
        // Events with a null id are ignored. Ids 129 and 0 both request the details again, without
        // showing the loading state; any other id does nothing.
        event.eventId?.let {
            when (it) {
                129 -> {
                    presenter?.mineOrderDetail()
                }
                0 -> {
                    presenter?.mineOrderDetail()
                }
                else -> {}
            }
        }
    }

    override fun provideContent() {
        state_layout.showContent()
    }

    override fun goPay(orderCode: String) {
        // Hands the same order code to OrderActivity under the shared key.
        internalStartActivity(OrderActivity::class.java, arrayOf(Pair(PARAM_ORDER_CODE, orderCode)))
    }

    override fun provideDeliverDetails(expressFlag: Boolean, orderCode: String) {
        val rightTextView = bar_title.rightTextView
        // The title bar's right text is blank unless expressFlag is true.
        rightTextView.text = if (expressFlag) getString(R.string.deliver_goods_page_name) else ""
        rightTextView.click {
            internalStartActivity(DeliverGoodsActivity::class.java, arrayOf(Pair("orderCode", orderCode)))
        }
    }

    override fun provideAddress(
        expressFlag: Boolean,
        canUpdate: Boolean,
        addressInfo: AddressInfo,
        orderCode: String
    ) {
        //地址
        layout_location.visible(expressFlag)
        //修改地址
        tv_update.visible(canUpdate)
        iv_right_arrow.inVisible(canUpdate)
        // A non-empty mobile number decides whether the address counts as filled. If it is empty,
        // the name and mobile rows are hidden, a placeholder is shown, and the action label
        // changes from update to add.
        if (addressInfo.addressMobile.isNotEmpty()) {
            tv_user_name.visible()
            tv_user_mobile.visible()
            tv_address.text = addressInfo.addressDetails
            tv_user_name.text = addressInfo.addressName
            tv_user_mobile.text = CommonUtils.formatPhoneNum(addressInfo.addressMobile)
            tv_update.text = getString(R.string.com_update)
        } else {
            tv_user_name.gone()
            tv_user_mobile.gone()
            tv_address.text = getString(R.string.not_filled_address)
            tv_update.text = getString(R.string.com_add)
        }
        if (canUpdate) {
            // The address row gets a click only when canUpdate is true; it opens the change screen
            // with the order code and current address id.
            layout_location.click {
                ChangeOrderAddressActivity.start(this, orderCode, addressInfo.addressId)
            }
        }
    }

    override fun provideOrderStatus(orderProgress: Int, orderProgressName: String) {
        //订单状态
        val titleTextView = bar_title.titleTextView
        titleTextView.text = orderProgressName
        // Only progress 4 gets the completion icon, with 8dp padding. Any other value clears all
        // compound drawables, so a refresh drops an icon shown earlier.
        if (orderProgress == 4) {
            titleTextView.compoundDrawablePadding = 8.dp
            titleTextView.drawableLeft(drawable(R.drawable.icon_order_complete))
        } else {
            titleTextView.setCompoundDrawables(null, null, null, null)
        }
        //现在付款
        if (orderProgress == 0) {
            // Progress 0 shows the pay-now bar, and its button asks the presenter to check the
            // order. Any other progress hides the bar.
            ll_pay_now.visible()
            tv_pay_now.click {
                presenter?.checkOrder()
            }
        } else {
            ll_pay_now.gone()
        }
    }

    override fun provideProductInfo(
        skuName: String,
        salePriceName: String,
        payAmountName: String,
        isRMBPay: Boolean,
        groupSubSkuList: List<OrderGroupSubSkuListItem>?
    ) {
        //商品名称
        tv_order_title.text = skuName
        //商品金额
        tv_yang.visibility = if (isRMBPay) View.GONE else View.VISIBLE
        // RMB orders get a yen-sign prefix and hide tv_yang. Example: salePriceName "99" gives
        // "¥99". Coin orders show the raw name with tv_yang visible.
        tv_order_sku_price.text = if (isRMBPay) "\u00a5$salePriceName" else salePriceName

        //商品金额
        tv_goods_money_pay.text =
            if (isRMBPay) com.elneren.common.util.getString(R.string.mine_order_details_goods_money) else "大师币数量"
        // Coin orders show a coin icon and the coin-count label; RMB orders show no icon and put
        // the price into the price template.
        tv_goods_money_value.drawableLeft(if (isRMBPay) null else drawable(R.drawable.ic_gold_mba_coin_small))
        tv_goods_money_value.text = if (isRMBPay) String.format(
            getString(R.string.com_price_temp),
            salePriceName
        ) else salePriceName
        //实付
        tv_actually_paid_price.text = payAmountName

        //子商品
        val visible = !groupSubSkuList.isNullOrEmpty()
        // The header and list are hidden when the list is null or empty. The adapter is still
        // attached and given the list, so it always reflects the latest callback.
        tv_contain.visible(visible)
        sku_recycler_view.visible(visible)
        // The record flag is set on the adapter before it is attached to the list.
        subSkuAdapter.isOrderRecord = true
        sku_recycler_view.adapter = subSkuAdapter

        subSkuAdapter.setNewData(groupSubSkuList)
    }

    override fun provideGiftGoodsInfo(showExpand: Boolean, subOrderList: List<GiftGoodsInfo>) {
        iv_addition_expand.visible(showExpand)
        layout_gift_goods.visible(subOrderList.isNotEmpty())
        rv_addition_list.visible(subOrderList.isNotEmpty())

        // The adapter is attached and filled only when the list is non-empty. The expand click is
        // bound only when showExpand is also true.
        if (subOrderList.isNotEmpty()) {
            rv_addition_list.adapter = giftGoodsAdapter
            giftGoodsAdapter.setDefData(subOrderList)
            if (showExpand) {
                layout_gift_goods.click {
                    // The toggle callback receives the new expanded state: true shows the up
                    // arrow, false the down arrow.
                    giftGoodsAdapter.toggle {
                        if (it) iv_addition_expand.setImageResource(R.drawable.ic_gray_arrow_up_right)
                        if (!it) iv_addition_expand.setImageResource(R.drawable.ic_gray_arrow_down_right)
                    }
                }
            }
        }
    }

    override fun provideAlreadyPay(show: Boolean, deductAmountName: String) {
        ly_already_pay.visible(show)
        // The text is filled even when the row is hidden.
        tv_already_pay.text = String.format(getString(R.string.com_deduction_temp), deductAmountName)
    }

    override fun provideCouponDeduct(show: Boolean, deductAmountName: String) {
        //优惠券抵扣
        coupon_layout.visible(show)
        tv_coupon_value.text = String.format(getString(R.string.com_deduction_temp), deductAmountName)
    }

    override fun provideCoinDeduct(show: Boolean, coinDeductNum: Int, deductAmountName: String) {
        ly_coin.visible(show)
        // The coin count goes into the used-coin template, and the amount into the deduction
        // template.
        tv_coin.text = String.format(getString(R.string.com_used_coin_temp), coinDeductNum.toString())
        tv_coin_value.text = String.format(getString(R.string.com_deduction_temp), deductAmountName)
    }

    override fun provideUnPayOrderInfo(number: String, orderTime: String, isArtificialUnPay: Boolean) {
        //订单编号
        tv_order_detail_no.text = number
        //订单时间
        tv_order_detail_time.text = orderTime
        // Orders flagged isArtificialUnPay label the time as generation time; others use the
        // order-time label. The pay-way and pay-time rows are hidden in both cases.
        tv_order_detail_time_label.text = if (isArtificialUnPay) {
            getString(R.string.mine_order_gen_time)
        } else {
            getString(R.string.mine_order_time)
        }
        ly_pay_way.gone()
        ly_pay_time.gone()
    }

    override fun providePayOrderInfo(number: String, orderTime: String, payMode: String, payTime: String) {
        //支付方式
        ly_pay_way.visible()
        //支付时间
        ly_pay_time.visible()
        //订单编号
        tv_order_detail_no.text = number
        //订单时间
        tv_order_detail_time.text = orderTime
        // The label is reset to order time because an earlier unpaid callback may have switched it
        // to generation time.
        tv_order_detail_time_label.text = getString(R.string.mine_order_time)
        //支付方式
        tv_order_detail_pay_way.text = payMode
        //支付时间
        tv_order_detail_pay_time.text = payTime
    }

    override fun provideProcessRefund(show: Boolean, isApply: Boolean) {
        //退款
        layout_refund.visible(show)
        line_division.visible(show)
        // isApply chooses which presenter request the refund row starts. The click is rebound on
        // every call, so the latest state decides.
        if (isApply) {
            tv_refund.text = getString(R.string.refund_apply)
            tv_refund.drawableLeft(drawable(R.drawable.icon_refund_apply))
            layout_refund.click {
                presenter?.requestRefundApply()
            }
        } else {
            tv_refund.text = getString(R.string.refund_progress)
            tv_refund.drawableLeft(drawable(R.drawable.icon_refund_plan))
            layout_refund.click {
                presenter?.refundProgressInfo()
            }
        }
    }

    override fun provideWechatConsult(consultDoc: String, refundNotice: String?) {
        //微信咨询
        tv_wechat_consult.text =
            if (consultDoc.isEmpty()) getString(R.string.order_wechat_consult) else consultDoc
        //退款通知
        tv_refund_notice.visibility = if (!refundNotice.isNullOrBlank()) View.VISIBLE else View.GONE
        tv_refund_notice.text = refundNotice
    }

    override fun providePinTuan(show: Boolean, status: Int, time: Long) {
        layout_spelled.visible(show)
        tv_spelling.visible(show)
        //停止上一次的倒计时
        countDownTimer?.cancel()
        // Cancelling first stops an earlier timer from overwriting the new status text.
        countDownTimer = null
        when (status) {
            //进行中
            1 -> {
                //拼团倒计时
                if (time > 0) {
                    // time is the remaining milliseconds, and the timer ticks every second. onTick
                    // passes whole seconds to hourTimeSpan; for example, 3725000 ms remaining
                    // gives 3725.
                    countDownTimer = object : CountDownTimer(time, 1000) {
                        override fun onFinish() {
                            tv_spelling.text = String.format(getString(R.string.spelling_end))
                        }

                        override fun onTick(millisUntilFinished: Long) {
                            tv_spelling.text = String.format(
                                getString(R.string.spelling_ing),
                                TimeUtils.hourTimeSpan(millisUntilFinished / 1000)
                            )
                        }
                    }.start()
                } else {
                    // With no time left in the in-progress state, the countdown text is hidden.
                    tv_spelling.gone()
                }

                //邀请好友
                tv_spelling_invite.visible()
                //查看详情
                tv_spelling_details.visible()
                // While in progress, invite is the outlined button and details is the filled one.
                tv_spelling_invite.setBackgroundResource(R.drawable.shape_round_blue_stroke)
                tv_spelling_details.setBackgroundResource(R.drawable.shape_round_blue_bg)
                tv_spelling_details.setTextColor(color(R.color.colorWhite))
                tv_spelling_invite.setTextColor(color(R.color.mba_theme_normal_color))
            }
            //成功
            2 -> {
                // Success and failure both hide invite and keep details filled. Any status other
                // than 1, 2 or 3 leaves the buttons as they were.
                tv_spelling.text = getString(R.string.spelling_success)
                //邀请好友
                tv_spelling_invite.gone()
                //查看详情
                tv_spelling_details.visible()
                tv_spelling_details.setBackgroundResource(R.drawable.shape_round_blue_bg)
                tv_spelling_details.setTextColor(color(R.color.colorWhite))
            }
            //失败
            3 -> {
                tv_spelling.text = getString(R.string.spelling_failure)
                //邀请好友
                tv_spelling_invite.gone()
                //查看详情
                tv_spelling_details.visible()
                tv_spelling_details.setBackgroundResource(R.drawable.shape_round_blue_bg)
                tv_spelling_details.setTextColor(color(R.color.colorWhite))
            }
        }
        //查看详情
        tv_spelling_details.click { presenter?.requestPinTuanDetails() }
        //邀请好友
        tv_spelling_invite.click { presenter?.requestPinTuanInvite() }
    }

    override fun provideRefundProgress(orderRefund: OrderRefund) {
        // The dialog is created once, then configured and shown on every call.
        if (refundProgressDialog == null) {
            refundProgressDialog = RefundProgressDialog(this)
        }
        refundProgressDialog?.apply {
            setRefundInfo(orderRefund)
            doRevocation = {
                // The revocation callback returns the presenter's result, or false when there is
                // no presenter.
                presenter?.repealApplyRefund(orderRefund.orderCode) ?: false
            }
            doCallBack = {
                // After the dialog's action, details are requested again using the refund's order
                // code.
                presenter?.mineOrderDetail(orderRefund.orderCode)
            }
        }?.show()
    }

    override fun provideOrderRefund(orderRefund: OrderRefund) {
        // The existing field is used when set; otherwise a new dialog is built, whose dismiss
        // clears the field.
        val dialog = refundApplyDialog ?: RefundApplyDialog(this).apply {
            doOnDismiss {
                refundApplyDialog = null
            }
            doSubmit = {
                // Submit returns the presenter's applyRefund result, or false when there is no
                // presenter.
                presenter?.applyRefund(it) ?: false
            }
            doCallBack = {
                presenter?.mineOrderDetail(orderRefund.orderCode)
            }
        }
        refundApplyDialog = dialog
        dialog.apply {
            setRefundInfo(orderRefund)
            show()
        }
    }

    override fun providePinTuanShare(shareInfo: ShareInfo?) {
        // A null share info does nothing. Otherwise a URL share sheet opens with a browser action.
        shareInfo?.let {
            ShareSheet(this)
                .provideShareTitle(it.title)
                .provideShareUrl(it.shareUrl)
                .provideShareContent(it.subTitle)
                .provideShareImgUrl(it.imageShare)
                .setShareType(ShareType.URL)
                .showActionBrowser()
                .show()
        }
    }

    override fun providePrivacyProtocol(show: Boolean, protocolDoc: String) {
        //协议内容
        ly_protocol.visible(show)
        // Markdown is parsed only when the protocol is shown, and a new processor is built on
        // every call.
        if (show) {
            tv_protocol.apply {
                // LinkMovementMethod makes the parsed links clickable. Each link URL goes to
                // MbaRouter and is drawn without an underline.
                movementMethod = LinkMovementMethod.getInstance()
                val markdownProcessor = MarkdownProcessor(this@MineOrderDetailActivity)
                markdownProcessor.factory(TextFactory.create())
                markdownProcessor.config(
                    MarkdownConfiguration.Builder(this@MineOrderDetailActivity).setTheme(ThemeDefault())
                        .setLinkFontColor(color(R.color.courseIndexLearnTime))
                        .showLinkUnderline(false)
                        .setOnLinkClickCallback { _, url ->
                            MbaRouter.routerWithUrl(url)
                        }
                        .build()
                )
                text = markdownProcessor.parse(protocolDoc)
            }
        }
    }

    override fun onDestroy() {
        // The timer is cancelled before super so no tick touches views after destruction.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

}
