/*
 * Binds each Tab to a text row showing tabTitleForShow. The row's selected state follows isCheck,
 * so styling can mark the tab whose popup is open.
 */
package com.elrelio.logic.sys.widget.filterTab

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R

class TabAdapter(data: MutableList<Tab>) : BaseQuickAdapter<Tab, BaseViewHolder>(R.layout.item_filter_tab_tab, data) {
    override fun convert(helper: BaseViewHolder, item: Tab) {
        val tv_tab = helper.getView<TextView>(R.id.tv_tab)
        tv_tab.isSelected = item.isCheck
        tv_tab.text = item.tabTitleForShow
    }
}
