/*
 * Fills item_daily_word rows from DailyReading beans, the same way as the reading list. Each row
 * gets the title, the source and refresh-time text, the study checkbox and the image, plus
 * timeline connectors chosen by the row's position.
 */
package com.elrelio.logic.module.discover.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.util.imageloader.ImageLoader
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.DailyReading

class DailyWordAdapter(data: MutableList<DailyReading?>?) : BaseQuickAdapter<DailyReading, BaseViewHolder>(R.layout.item_daily_word, data) {
    override fun convert(helper: BaseViewHolder, item: DailyReading) {
        helper.setText(R.id.tv_reading_item_title, item.title)
        helper.setText(R.id.tv_reading_item_source_date, "${item.source} ${item.refreshTimeName}")
        helper.setChecked(R.id.cb_center_dot, item.isStudy)
        ImageLoader.image(helper.getView(R.id.iv_reading_item_img), item.img)
        // A single item gets no connectors. Otherwise the top line is dropped on row 0 and the
        // bottom line on row itemCount - 1; for example, with four items the bottom line is hidden
        // only on row 3.
        if(itemCount < 2) {
            helper.setVisible(R.id.v_top_time_line, false)
            helper.setVisible(R.id.v_bottom_time_line, false)
        }else {
            helper.setVisible(R.id.v_top_time_line, true)
            helper.setVisible(R.id.v_bottom_time_line, true)
            helper.setVisible(R.id.v_top_time_line, helper.adapterPosition != 0)
            helper.setVisible(R.id.v_bottom_time_line, helper.adapterPosition != itemCount - 1)
        }
    }
}
