/*
 * Binds each DSBMall item to an item_dsb_mall row. It loads image440 with 10dp rounded corners,
 * then fills the name, the price text and a sales count line.
 */
package com.elrelio.logic.module.course.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.getDpFloat
import com.elneren.common.util.imageloader.loadImageRoundedCorners
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.DSBMall

class DSBMallAdapter : BaseQuickAdapter<DSBMall, BaseViewHolder>(R.layout.item_dsb_mall) {
    override fun convert(viewHolder: BaseViewHolder, data: DSBMall) {
        viewHolder.getView<ImageView>(R.id.iv_mall).loadImageRoundedCorners(
            data.image440,
            getDpFloat(10f), getDpFloat(10f)
        )
        viewHolder.setText(R.id.tv_title, data.skuName)
            .setText(R.id.tv_price, data.salePriceName)
            .setText(R.id.tv_num, "${data.saleNum}人已兑换")
    }
}
