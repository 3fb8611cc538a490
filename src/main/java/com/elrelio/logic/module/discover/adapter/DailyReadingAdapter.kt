/*
 * Binds each DailyReading to a timeline row that shows its title, its source and refresh time
 * joined by one space, a checkbox reflecting isStudy, and its image. The connector lines above and
 * below the dot depend on the row's position, so the dots read as one continuous line.
 */
package com.elrelio.logic.module.discover.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.util.imageloader.ImageLoader
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.DailyReading

class DailyReadingAdapter(data: MutableList<DailyReading?>?) :
    BaseQuickAdapter<DailyReading, BaseViewHolder>(R.layout.item_daily_reading, data) {

    override fun convert(helper: BaseViewHolder, item: DailyReading) {
        helper.setText(R.id.tv_reading_item_title, item.title)
        helper.setText(R.id.tv_reading_item_source_date, "${item.source} ${item.refreshTimeName}")
        helper.setChecked(R.id.cb_center_dot, item.isStudy)
        ImageLoader.image(helper.getView(R.id.iv_reading_item_img), item.img)
        // When the adapter holds fewer than two items, both connectors are hidden. Otherwise the
        // top one is hidden only on the first row and the bottom one only on the last. With three
        // items, row 0 shows only the bottom line, row 1 shows both, and row 2 shows only the top.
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
