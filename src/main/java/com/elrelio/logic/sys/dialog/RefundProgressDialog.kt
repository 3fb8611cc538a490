/*
 * Bottom sheet that shows one order refund: its status, product, amounts, coupon, refund way,
 * reason, remark and photos. setRefundInfo must run before initView fills the views. The
 * revocation button appears only while the refund waits for approval. Confirming it runs the
 * suspend doRevocation handler. Only a true result shows a toast, calls doCallBack and closes this
 * sheet.
 */
package com.elrelio.logic.sys.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.getString
import com.elneren.common.util.toast
import com.elrelio.common.res.constant.RefundProgressStatus
import com.elrelio.common.res.constant.RefundReason
import com.elrelio.common.res.constant.RefundWay
import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.logic.R
import com.elrelio.logic.sys.widget.PhotoSelectorView
import com.elrelio.service_lib.api.bean.OrderRefund
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class RefundProgressDialog(context: Context) : BottomDialogLayer(context) {

    /**
     * Stays null until setRefundInfo is called. If it is still null, initView skips all binding
     * and the layout keeps its default content.
     */
    private var refundInfo: OrderRefund? = null

    fun setRefundInfo(data: OrderRefund) {
        refundInfo = data
    }

    /**
     * Suspend handler that performs the revocation. When it is null, the result counts as false,
     * so nothing more happens.
     */
    var doRevocation: (suspend () -> Boolean)? = null
    /**
     * Called only after doRevocation returns true.
     */
    var doCallBack: (() -> Unit)? = null

    override fun initView() {
        refundInfo?.let { refundInfo ->
            requireView<TextView>(R.id.tv_apply_progress_value).text = RefundProgressStatus.findEnumByStatus(refundInfo.refundStatus)?.text
            requireView<TextView>(R.id.tv_commodity_name_value).text = refundInfo.skuName
            requireView<TextView>(R.id.tv_actual_payment_value).text = "¥${refundInfo.payAmountName}"
            requireView<TextView>(R.id.tv_coin_deduction_value).text = "¥${refundInfo.coinDeductAmountName}"
            // An empty coupon name or remark shows the "none" string from resources instead.
            requireView<TextView>(R.id.tv_coupon_value).text = refundInfo.couponName.ifEmpty { getString(R.string.refund_coupon_no) }
            click(requireView<ImageView>(com.misalix.router.R.id.iv_close)) {
                this@RefundProgressDialog.dismiss()
            }
            requireView<TextView>(R.id.tv_refund_mode_value).text = RefundWay.findEnumByType(refundInfo.refundWay)?.text
            requireView<TextView>(R.id.tv_refund_cause_value).text = RefundReason.findEnumByType(refundInfo.refundReason)?.text
            requireView<TextView>(R.id.tv_refund_remark_value).text = refundInfo.refundRemark.ifEmpty { getString(R.string.refund_remark_no) }
            requireView<PhotoSelectorView>(R.id.photo_selector).provideImagePath(refundInfo.refundImgs)
            requireView<TextView>(R.id.tv_revocation_apply_refund).let {
                // Only the waiting-for-approval status shows the button. Every other status hides
                // it.
                if (refundInfo.refundStatus == RefundProgressStatus.WAIT_APPROVAL.status) {
                    it.visible()
                    click(it) {
                        MessageDialog(it.context)
                            .setTitle(getString(R.string.com_sweet_tips))
                            .setMsg(getString(R.string.refund_confirm_revocation))
                            .setConformText(getString(R.string.common_ui_dialog_conform))
                            .setCancelText(getString(R.string.common_ui_dialog_cancel))
                            .onConform {
                                dismiss()
                                // The handler is a suspend function, so it is started in a
                                // main-thread coroutine from the confirm click.
                                MainScope().launch {
                                    val result = doRevocation?.invoke() ?: false
                                    // A false result gives no message, and this sheet stays open.
                                    if (result) {
                                        toast(getString(R.string.refund_revocation_success_tips))
                                        doCallBack?.invoke()
                                        this@RefundProgressDialog.dismiss()
                                    }
                                }
                            }
                            .onCancel { dismiss() }
                            .show()
                    }
                } else {
                    it.gone()
                }
            }
            // The no-photo label is only ever made visible here, when the image list is null or
            // empty.
            if (refundInfo.refundImgs.isNullOrEmpty()) {
                requireView<TextView>(R.id.tv_no_photo).visible()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.refund_progress_dialog
}
