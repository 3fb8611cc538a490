/*
 * Shows one fixed footer row; the single empty string exists only so the row is drawn, and convert
 * binds nothing.
 */
package com.elrelio.logic.module.question.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R

class QuesSettingFooterAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_ques_setting_footer, listOf("")) {
    override fun convert(helper: BaseViewHolder, item: String) {
    }
}
