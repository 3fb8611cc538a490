/*
 * Binds each SectionHighlight to one row, showing its start time and title, with the selection
 * marker visible only while isSelected is true; taps on the content view go to the adapter's
 * child-click listener.
 */
package com.elrelio.logic.module.player.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.SectionHighlight

class SectionHighlightsAdapter : BaseQuickAdapter<SectionHighlight,BaseViewHolder>(R.layout.item_section_highlights){
    override fun convert(viewHolder: BaseViewHolder, item: SectionHighlight?) {
        // A null item returns early, so the row keeps whatever it showed before.
        if (item == null) {
            return
        }

        viewHolder.setText(R.id.tv_section_highlight_begin_time, item.startTime)
        viewHolder.setText(R.id.tv_section_highlight_name, item.title)
        viewHolder.setVisible(R.id.iv_selected_highlights, item.isSelected)
        viewHolder.addOnClickListener(R.id.content)
    }
}
