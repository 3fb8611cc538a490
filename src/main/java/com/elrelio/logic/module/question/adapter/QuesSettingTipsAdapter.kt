/*
 * Shows one dismissible tips row; the single empty string only makes the row appear, and only
 * clicks on the close icon are forwarded.
 */
package com.elrelio.logic.module.question.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R

class QuesSettingTipsAdapter : BaseQuickAdapter<String, BaseViewHolder>(
    R.layout.item_ques_setting_tips, listOf("")
) {
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.addOnClickListener(R.id.iv_close_tips)
    }
}
