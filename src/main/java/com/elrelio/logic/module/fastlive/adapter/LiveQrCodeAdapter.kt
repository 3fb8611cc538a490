/*
 * Lists TeacherWXQrCode entries by wxName. Each row has a send button whose taps go to the item
 * child click listener.
 */
package com.elrelio.logic.module.fastlive.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.TeacherWXQrCode

class LiveQrCodeAdapter : BaseQuickAdapter<TeacherWXQrCode, BaseViewHolder>(R.layout.item_live_qr_code) {
    override fun convert(holder: BaseViewHolder, item: TeacherWXQrCode?) {
        // A null item leaves the holder as it was.
        item?.apply {
            holder.setText(R.id.tv_wx_name, wxName)
            holder.addOnClickListener(R.id.btn_send_qrcode)
            // The divider is visible on every row except the one at position itemCount - 1, which
            // is the last row.
            holder.setGone(R.id.view_divider, holder.absoluteAdapterPosition != itemCount - 1)
        }
    }
}
