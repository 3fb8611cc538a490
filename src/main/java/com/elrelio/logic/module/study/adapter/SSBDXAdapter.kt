/*
 * Binds each SSBDX item: message time, rich-text content, and a report button shown only when
 * routerUrl is non-empty, whose taps reach the adapter's child-click listener.
 */
package com.elrelio.logic.module.study.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.SSBDX

/**
 *  时时报答疑
 */
class SSBDXAdapter : BaseQuickAdapter<SSBDX, BaseViewHolder>(R.layout.item_ssb_dx, null) {
    override fun convert(holder: BaseViewHolder, item: SSBDX) {
        holder.setText(R.id.tv_time, item.msgTimeName).setGone(R.id.tv_report, item.routerUrl.isNotEmpty()).addOnClickListener(R.id.tv_report)
        holder.getView<FlexibleRichTextView>(R.id.tv_ssb_content).setText(item.msgContent)
    }
}
