/*
 * Binds AppletInfo tools into rows showing name, description, a localized use-count line and an
 * icon with 18dp rounded corners. Elements of any other type are skipped entirely, padding
 * included.
 */
package com.elrelio.logic.module.discover.adapter

import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.getDp
import com.elneren.common.util.imageloader.loadImageRoundedCorners
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.AppletInfo

class DiscoveryToolsMoreAdapter(data: List<Any>?) : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_discovery_tools_more, data) {
    override fun convert(helper: BaseViewHolder, item: Any) {
        if(item is AppletInfo) {
            helper.setText(R.id.tv_tools_name, item.name).setText(R.id.tv_tools_desc, item.content)
                .setText(R.id.tv_tools_use_count, String.format(mContext.getString(R.string.com_use_cnt_temp), item.useCountName))
            loadImageRoundedCorners(helper.getView(R.id.iv_tools_icon), item.logo, 18.getDp())
            val rootView = helper.getView<RelativeLayout>(R.id.root_view)
            // The first row gets 10dp top padding and every other row 12dp, while left, right and
            // bottom padding stay the same for all rows.
            if (helper.bindingAdapterPosition == 0) {
                rootView.setPadding(16.getDp(), 10.getDp(), 16.getDp(), 12.getDp())
            } else {
                rootView.setPadding(16.getDp(), 12.getDp(), 16.getDp(), 12.getDp())
            }
        }
    }
}
