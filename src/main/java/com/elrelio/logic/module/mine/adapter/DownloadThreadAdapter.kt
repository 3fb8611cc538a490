/*
 * Shows the download thread count options as radio buttons, checking the one whose count equals
 * UserController.maxDownloadThread(), which is read again on every bind. Non-VIP users see a VIP
 * badge on every option except the first, and isVip(Boolean) stores the new flag and rebinds all
 * rows.
 */
package com.elrelio.logic.module.mine.adapter

import android.widget.RadioButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.logic.sys.UserController

class DownloadThreadAdapter(var isVip: Boolean, downloadThreadCount: List<DownloadThreadCount>) :
    BaseQuickAdapter<DownloadThreadCount, BaseViewHolder>(R.layout.item_download_thread_count, downloadThreadCount) {

    override fun convert(helper: BaseViewHolder, item: DownloadThreadCount?) {
        val rb = helper.getView<RadioButton>(R.id.rb_download_count)
        rb.text = item?.name
        rb.isChecked = item != null && item.count == UserController.maxDownloadThread()
        helper.setGone(R.id.iv_vip, helper.bindingAdapterPosition != 0 && !isVip)
    }

    fun isVip(isVip: Boolean) {
        this.isVip = isVip
        notifyDataSetChanged()
    }
}
