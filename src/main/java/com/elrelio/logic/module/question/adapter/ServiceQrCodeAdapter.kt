/*
 * Lists service QR codes as an accordion: each row shows a name, a formatted WeChat number and a
 * QR image, and its content expands or collapses according to the item's isExpand flag. Taps on
 * the open button and long presses on the image are forwarded through the adapter's child
 * listeners. Tapping the name row toggles that item and closes any other open one, then notifies
 * the changed rows so convert runs again and animates them.
 */
package com.elrelio.logic.module.question.adapter

import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.ImageLoader
import com.elrelio.logic.R
import com.elrelio.logic.sys.utils.AnimUtil
import com.elrelio.service_lib.api.bean.ServiceQrCode

class ServiceQrCodeAdapter(qrCodes: MutableList<ServiceQrCode>?) : BaseQuickAdapter<ServiceQrCode, BaseViewHolder>(R.layout.item_service_qr_code, qrCodes) {

    override fun convert(helper: BaseViewHolder, item: ServiceQrCode?) {
        item ?: return
        helper.setText(R.id.tv_qr_code_name, item.name)
        helper.setText(R.id.tv_wechat_num, String.format(mContext.getString(R.string.course_wechat_dialog_wechat_num), item.wechatNum))
        // The number line is shown only when wechatNum is non-empty.
        helper.setGone(R.id.tv_wechat_num, item.wechatNum.isNotEmpty())

        helper.addOnClickListener(R.id.tv_service_qr_code_open_wechat)
        helper.addOnLongClickListener(R.id.iv_qr_code)

        ImageLoader.icon(helper.getView(R.id.iv_qr_code), item.wechatQrcode)

        helper.getView<RelativeLayout>(R.id.ly_qr_code_name).click {
            // After a tap at most one item stays expanded, and rows that were already collapsed
            // are not notified.
            data.forEachIndexed { index, qrCode ->
                when (index) {
                    helper.layoutPosition -> {
                        item.isExpand = !item.isExpand
                        notifyItemChanged(helper.layoutPosition)
                    }
                    else -> {
                        if (qrCode.isExpand) {
                            qrCode.isExpand = false
                            notifyItemChanged(index)
                        }
                    }
                }
            }
        }

        if (item.isExpand) {
            AnimUtil.expand(helper.getView(R.id.ll_qr_content))
            helper.setImageResource(R.id.iv_qr_code_arrow, R.drawable.ic_gray_arrow_up_right)
        } else {
            AnimUtil.collapse(helper.getView(R.id.ll_qr_content))
            helper.setImageResource(R.id.iv_qr_code_arrow, R.drawable.ic_gray_arrow_down_right)
        }
    }

}
