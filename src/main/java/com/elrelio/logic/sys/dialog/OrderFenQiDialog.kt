/*
 * Presents instalment plan options as a single-choice list in a bottom dialog and reports the
 * chosen plan. provideFenQiData fills the lazily built adapter. Tapping a row sets check on that
 * item alone and redraws the list. The confirm button passes the first checked item, or null when
 * none is checked, to confirmListener and then dismisses.
 */
package com.elrelio.logic.sys.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.FenQi
import per.goweii.anylayer.dialog.DialogLayer

class OrderFenQiDialog(context: Context): BottomDialogLayer(context) {

    private var fenqiList: List<FenQi>? = null
    /**
     * Built on first access with whatever fenqiList holds at that moment; provideFenQiData
     * replaces the data afterwards.
     */
    private val fenQiAdapter by lazy {
        FenQiAdapter(fenqiList).apply {
            setOnItemClickListener { _, _, position ->
                data?.forEachIndexed { index, any ->
                    any.check = index == position
                }
                notifyDataSetChanged()
            }
        }
    }

    var confirmListener: ConfirmListener? = null

    @JvmName("setConfirmListenerOf")
    fun setConfirmListener(listener: ConfirmListener?) {
        confirmListener = listener
    }

    // 始终允许点击外部关闭
    override fun cancelableOnTouchOutside(cancelable: Boolean): DialogLayer {
        return super.cancelableOnTouchOutside(true)
    }

    override fun getLayoutId() = R.layout.layout_order_fenqi_dialog

    override fun initView() {
        initRV()
        requireView<ImageView>(com.misalix.router.R.id.iv_close).click {
            dismiss()
        }
        requireView<TextView>(R.id.btn_confirm).click {
            fenQiAdapter?.data?.run {
                confirmListener?.onConfirm(find { it.check })
            }
            dismiss()
        }
    }

    private fun initRV() {
        val rv = requireView(R.id.rv_order_fenqi) as RecyclerView
        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = fenQiAdapter
    }

    fun provideFenQiData(data: List<FenQi>) {
        fenqiList = data
        fenQiAdapter.setNewData(fenqiList)
    }

    interface ConfirmListener {
        fun onConfirm(fenqi: FenQi?)
    }

    class FenQiAdapter(data: List<FenQi>?)
        : BaseQuickAdapter<FenQi, BaseViewHolder>(R.layout.item_order_fenqi, data) {

        override fun convert(helper: BaseViewHolder, item: FenQi?) {
            item ?: return
            // Only a real instalment plan with no service charge is highlighted; full payment
            // (fqNum 0) stays gray even when its service amount is 0.
            val feeColor = if (item.serviceAmount == 0 && item.fqNum != 0) {
                color(mContext, R.color.mba_money_color)//当服务费为0并且不是全款时高亮显示
            } else {
                color(mContext, R.color.colorLabelGray)
            }
            helper.setTextColor(R.id.tv_fenqi_fee, feeColor)
            val numStr: String
            val feeStr: String
            // When fqNum is 0 the order is paid in full, so it uses the not-instalment template
            // and a fixed fee text. Otherwise the template gets the amount and instalment count,
            // and the fee reads interest-free when serviceAmount is 0, or else shows the fee
            // amount and rate.
            if (item.fqNum == 0) {
                numStr = String.format(mContext.getString(R.string.order_not_fenqi), item.payAmountName)
                feeStr = mContext.getString(R.string.order_not_fenqi_fee)
            } else {
                numStr = String.format(mContext.getString(R.string.order_fenqi_temp), item.payAmountName, item.fqNum)
                feeStr = if (item.serviceAmount == 0) {
                    mContext.getString(R.string.order_fenqi_interest_free)
                } else {
                    String.format(mContext.getString(R.string.order_fenqi_fee_temp), item.serviceAmountName, item.rate)
                }
            }
            helper.setText(R.id.tv_fenqi_num, numStr)
                    .setText(R.id.tv_fenqi_fee, feeStr)
                    .setChecked(R.id.cb_fenqi_check, item.check)
        }
    }
}
