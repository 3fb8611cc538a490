/*
 * Binds each Option to a popup row. The row's checkbox shows the title and the check state, and
 * the visibility of its hook image follows isCheck.
 */
package com.elrelio.logic.sys.widget.filterTab

import android.widget.CheckBox

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R

class OptionAdapter(options: MutableList<Option>) : BaseQuickAdapter<Option, BaseViewHolder>(R.layout.item_filter_tab_option, options) {
    override fun convert(helper: BaseViewHolder, item: Option?) {
        // A null item leaves the row as it was.
        if (null != item) {
            helper.getView<CheckBox>(R.id.cb_option).text = item.optionTitle
            helper.setChecked(R.id.cb_option, item.isCheck)
            helper.setGone(R.id.iv_option_hook, item.isCheck)
        }
    }
}
