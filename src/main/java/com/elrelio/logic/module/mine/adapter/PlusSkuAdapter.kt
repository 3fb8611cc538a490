/*
 * Shows plus-membership SKUs as simple rows with the sale price, the original price and the
 * duration. The selected flag switches the row background between the selected and unselected
 * drawables.
 */
package com.elrelio.logic.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.PlusSku

class PlusSkuAdapter(data: MutableList<PlusSku>?) : BaseQuickAdapter<PlusSku, BaseViewHolder>(R.layout.item_plus_sku, data) {

    override fun convert(helper: BaseViewHolder, item: PlusSku?) {
        item?.let {
            helper.setText(R.id.tv_plus_sku_price, it.salePriceName)
                .setText(R.id.tv_plus_sku_origin_price,String.format(mContext.getString(R.string.com_plus_old_price_temp),it.originalPriceName))
                .setText(R.id.tv_plus_duration, it.skuName)
            // The background is set on both branches so recycled rows always reflect the current
            // item's selected flag.
            helper.setBackgroundRes(R.id.ly_plus_sku_item, if (it.selected) R.drawable.bg_plus_package_select else R.drawable.bg_plus_package_unselect)
        }
    }

}
