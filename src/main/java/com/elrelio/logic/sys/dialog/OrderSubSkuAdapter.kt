/*
 * Lists deduction SKUs on a course order, each with a name and a formatted price, showing at most
 * two rows until expanded is set.
 */
package com.elrelio.logic.sys.dialog

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.getFontType
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.RebuyDeductSkuList

class OrderSubSkuAdapter(val list: List<RebuyDeductSkuList?>?) :
    BaseQuickAdapter<RebuyDeductSkuList?, BaseViewHolder>(
        R.layout.item_course_order_sub_sku,
        list
    ) {

    var expanded = false
        set(value) {
            // Setting the flag redraws the whole list, so rows after the second appear or
            // disappear.
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        // Counts from the constructor list: five items give 2 while collapsed and 5 when expanded,
        // and a null list counts as zero.
        return if (!expanded && (list?.size ?: 0) > 2) {
            2
        } else {
            list?.size ?: 0
        }
    }

    override fun convert(helper: BaseViewHolder, item: RebuyDeductSkuList?) {
        item ?: return
        helper.setText(R.id.tv_sub_sku_name, item.skuName)
        helper.getView<TextView>(R.id.tv_sub_sku_price).run {
            text = String.format(mContext.getString(R.string.com_price_temp), item.deductAmountName)
            typeface = getFontType(mContext, "D-DIN-PRO-800-ExtraBold.otf")
        }
    }
}
