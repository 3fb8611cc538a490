/*
 * Lists special search results with an icon, title and subtitle. The title header layout is shown
 * only for the row at adapter position 0, so it appears once above the list.
 */
package com.elrelio.logic.module.course.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.SpecialSearchData

class SpecialSearchAdapter(searchCourse: MutableList<SpecialSearchData>?) : BaseQuickAdapter<SpecialSearchData, BaseViewHolder>(R.layout.item_special_search, searchCourse) {

    /**
     * Publicly settable search text, starting empty; convert does not read it.
     */
    var keyword = ""

    override fun convert(helper: BaseViewHolder, item: SpecialSearchData?) {
        item?.let {tempData->
            helper.setGone(R.id.title_Layout,helper.adapterPosition == 0)
            helper.getView<ImageView>(R.id.iv_special_img).loadImage(tempData.icon)
            helper.setText(R.id.tv_special_title, tempData.title)
            helper.setText(R.id.tv_special_desc, tempData.subTitle)
        }
    }
}
