/*
 * Shows the screen after an order is paid or enrolled: loadData takes the order code from a routed
 * URI or from the intent extra, gives it to the presenter and asks it to check the order state.
 * The BuySuccessView callbacks then fill in the title, price, SKU info, promote text and WeChat QR
 * section. providePayOrderAfter also stores skuType, and the main button's click handler uses it
 * to pick where to go next. Until that value arrives, skuType stays at DEF_SKU_TYPE and the button
 * does nothing.
 */
package com.elrelio.logic.module.course.ui

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.gone
import com.elneren.common.ext.getDp
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.ImageLoader
import com.elneren.common.util.imageloader.loadImageRoundedCorners
import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.common.ui.dialog.MsgDialogAction
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.BrowserActivity
import com.elrelio.logic.module.course.constracts.BuySuccessPresenter
import com.elrelio.logic.module.course.constracts.BuySuccessView
import com.elrelio.logic.module.mine.ui.MineOrderDetailActivity
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.getQueryParameterString
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.router.router
import com.elrelio.service_lib.api.bean.PayOrderAfter
import com.misalix.router.RouterRegex
import com.misalix.router.addEntranceId
import com.misalix.router.getToMbaUri
import kotlinx.android.synthetic.main.activity_buy_success.*

@ViewSourceAnnotation(name = "购买成功页")
class BuySuccessActivity : BaseMvpActivity<BuySuccessPresenter>(), BuySuccessView {

    companion object {
        const val PARAM_ORDER_CODE = "orderCode"
        /**
         * Marks that no order data has arrived yet, and the button click is ignored while skuType
         * equals it.
         */
        const val DEF_SKU_TYPE = -1
        /**
         * The extra set here is read only when getToMbaUri finds no routed URI in the intent.
         */
        fun start(context: Context, orderCode: String) {
            val intent = Intent(context, BuySuccessActivity::class.java)
            intent.putExtra(PARAM_ORDER_CODE, orderCode)
            context.startActivity(intent)
        }
    }

    // Written only by providePayOrderAfter and read only by the tv_go_course click handler.
    private var skuType = DEF_SKU_TYPE

    override fun providePresenter(): BuySuccessPresenter {
        return BuySuccessPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_buy_success
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun initView() {
        // Card background with corner radius 10, a 1-wide white stroke and a top-to-bottom
        // gradient from light blue to white.
        view_wechat.background = ShapeBuilder()
            .corner(10F)
            .stroke(R.color.colorWhite, 1f)
            .gradient(GradientDrawable.Orientation.TOP_BOTTOM, "#EBF1FF", "#FFFFFF")
            .build()

        tv_go_course.click {
            when (skuType) {
                DEF_SKU_TYPE -> return@click
                //打卡活动
                9 -> {
                    // Opens the callback URL only if the presenter has one, but finishes the
                    // screen in every case.
                    presenter?.getData()?.callbackUrl?.let { url ->
                        BrowserActivity.startSelf(this, url)
                    }
                    finish()
                }
                1 -> {
                    // A non-empty course path opens in the browser when pintuanUserId is positive,
                    // and otherwise goes through MbaRouter. A null pintuanUserId counts as 0. The
                    // screen finishes even when the path is empty.
                    if (!presenter?.fromNewCoursePath.isNullOrEmpty()) {
                        if ((presenter?.pintuanUserId ?: 0) > 0) {
                            BrowserActivity.startSelf(this, presenter?.fromNewCoursePath ?: "")
                        } else {
                            MbaRouter.routerWithUrl(presenter?.fromNewCoursePath ?: "")
                        }
                    }
                    finish()
                }
                2 -> {
                    // Switches to home tab "1" without finishing this screen.
                    RouterRegex.HOME.router("tab" to "1")
                }
                else -> {
                    // Every other type opens the order detail, with the code passed under
                    // "order_code".
                    internalStartActivity(
                        this,
                        MineOrderDetailActivity::class.java,
                        arrayOf("order_code" to presenter?.orderCode)
                    )
                }

            }
        }
    }

    override fun loadData() {
        // The let block ends in an assignment, so it yields Unit and the elvis branch runs only
        // when no routed URI exists. A missing extra becomes an empty string.
        getToMbaUri(intent)?.let {
            val orderCode = it.getQueryParameterString(PARAM_ORDER_CODE)
            presenter?.orderCode = orderCode
        } ?: presenter?.apply {
            orderCode = intent?.getStringExtra(PARAM_ORDER_CODE) ?: ""
        }
        // Must come after orderCode is set, since the check uses that code.
        presenter?.checkOrderState()
    }

    override fun provideCourseResult(payOrderAfter: PayOrderAfter) {
        // A total of 0 or less counts as enrolment. INVISIBLE hides the price but keeps its space
        // in the layout.
        if (payOrderAfter.totalAmount > 0) {
            tv_success.text = getString(R.string.course_pay_success_buy_success)
            tv_amount.visibility = View.VISIBLE
        } else {
            tv_amount.visibility = View.INVISIBLE
            tv_success.text = getString(R.string.course_pay_success_enrol_success)
        }
        // Label matches the click handler's group-buy branch, which keys on a positive
        // pintuanUserId.
        tv_go_course.text = if ((presenter?.pintuanUserId ?: 0) > 0)
            getString(R.string.pintuan_detail)
        else getString(R.string.course_pay_success_go_course)
    }

    override fun provideGoodsResult(payOrderAfter: PayOrderAfter) {
        tv_amount.visibility = View.VISIBLE
        tv_success.text = getString(R.string.course_pay_success_buy_success)
        // Only types 9 and 6 differ. Type 6 also shows the correcting tip, and every other type
        // labels the button as order detail.
        when (payOrderAfter.skuType) {
            //打卡活动
            9 -> tv_go_course.text =
                getString(R.string.course_pay_success_go_train_clock)
            6 -> {
                showCorrectingTip()
                tv_go_course.text =
                    getString(R.string.course_pay_success_go_order_detail)
            }
            11 -> tv_go_course.text =
                getString(R.string.course_pay_success_go_order_detail)
            8 -> tv_go_course.text =
                getString(R.string.course_pay_success_go_order_detail)
            else -> tv_go_course.text =
                getString(R.string.course_pay_success_go_order_detail)
        }
    }

    override fun providePromoteDoc(notEmpty: Boolean, promoteDoc: String) {
        tv_promote_doc.visible(notEmpty)
        tv_promote_doc.text = promoteDoc
    }

    override fun provideQrCode(result: PayOrderAfter) {
        val codeImgUrl = result.wechatUrl
        val wkey = result.wechatNum
        // With an empty image URL the whole WeChat section is hidden and no listeners are
        // attached.
        if (codeImgUrl.isNotEmpty()) {
            ImageLoader.image(iv_wechat_qr, codeImgUrl)
            tv_go_wx.click {
                // The consult route gets the "buy_success" entrance id added before routing.
                MbaRouter.routerWithUrl(
                    url = result.consultRoutePath,
                    urlInterceptor = { url ->
                        url.addEntranceId("buy_success")
                    }
                )
            }
            iv_wechat_qr.setOnLongClickListener {
                presenter?.setUpImgSaveDialog()
                // Returning false leaves the long press unconsumed, so other long-click handling
                // can still run.
                false
            }
        } else {
            layout_wechat.gone()
        }

    }

    override fun providePayOrderAfter(payOrderAfter: PayOrderAfter) {
        // Price label in primary text color, followed by payAmountName formatted through
        // com_price_temp in the money color.
        tv_amount.text = SpanUtils()
            .append(getString(R.string.com_pay_price))
            .setForegroundColor(color(this, R.color.mba_primary_text_color))
            .append(String.format(getString(R.string.com_price_temp), payOrderAfter.payAmountName))
            .setForegroundColor(color(this, R.color.mba_money_color))
            .create()
        tv_sku_info.text = payOrderAfter.skuName
        skuType = payOrderAfter.skuType
        // Loads the SKU image with 6dp rounded corners.
        iv_course_img.loadImageRoundedCorners(
            payOrderAfter.skuImg,
            6.getDp()
        )
    }

    private fun showCorrectingTip() {
        // Declared before it is assigned so the action callbacks can dismiss the dialog they
        // belong to. Both confirm and cancel just close it.
        var msgDialog:MessageDialog? = null
        msgDialog = MessageDialog(this)
            .setTitle(resources.getString(R.string.com_sweet_tips))
            .setMsg(resources.getString(R.string.ques_correcting_order_tip))
            .showCancel(false)
            .setConformText(resources.getString(R.string.com_ok))
            .addAction(object : MsgDialogAction {
                override fun conformAction() {
                    msgDialog?.dismiss()
                }

                override fun cancelAction() {
                    msgDialog?.dismiss()
                }
            })
            .build()
        msgDialog?.show()
    }

}
