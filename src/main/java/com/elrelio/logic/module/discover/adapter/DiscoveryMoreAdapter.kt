/*
 * Renders a mixed list in which each element is either a DailyPractice or a TrainingX, using one
 * shared layout. The type check picks which bean fields fill the name, description, secondary line
 * and icon. Padding is applied to every row whatever its type.
 */
package com.elrelio.logic.module.discover.adapter

import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.getDp
import com.elneren.common.util.imageloader.loadImageRoundedCorners
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.DailyPractice
import com.elrelio.service_lib.api.bean.TrainingX

class DiscoveryMoreAdapter(data: List<Any>?) : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_discovery_more, data) {
    override fun convert(helper: BaseViewHolder, item: Any) {
        // Practice rows show the template type name and title. The secondary line comes from a
        // localized template filled with the refresh time, and the icon is drawn with 10dp rounded
        // corners.
        if(item is DailyPractice) {
            helper.setText(R.id.tv_discovery_name, item.templateTypeName).setText(R.id.tv_discovery_desc, item.title)
                .setText(R.id.tv_discovery_desc_1, String.format(mContext.getString(R.string.discover_daily_refresh_time), item.refreshTimeName))
            loadImageRoundedCorners(helper.getView(R.id.iv_discovery_icon), item.img, 10.getDp())
        }else if(item is TrainingX) {
            helper.setText(R.id.tv_discovery_name, item.title).setText(R.id.tv_discovery_desc, item.subtitle)
                .setText(R.id.tv_discovery_desc_1, String.format(mContext.getString(R.string.com_buy_cnt_temp), item.sku?.saleNumName))
            loadImageRoundedCorners(helper.getView(R.id.iv_discovery_icon), item.coverImage, 10.getDp())
        }
        val rootView = helper.getView<RelativeLayout>(R.id.root_view)
        // The first row uses a 6dp top inset instead of 8dp, so the list starts slightly tighter
        // than the gaps between rows.
        if (helper.bindingAdapterPosition == 0) {
            rootView.setPadding(16.getDp(), 6.getDp(), 16.getDp(), 8.getDp())
        } else {
            rootView.setPadding(16.getDp(), 8.getDp(), 16.getDp(), 8.getDp())
        }
    }
}
