/*
 * Binds each string to an item_school_tag row. Every bind gives its TextView a newly built chip
 * background, rounded, outlined and white, the same style buildTagView creates in code.
 */
package com.elrelio.logic.module.discover.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elrelio.logic.R

class SchoolTagAdapter(data: MutableList<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_school_tag, data) {


    override fun convert(helper: BaseViewHolder, item: String?) {
        val tvTag = helper.getView<TextView>(R.id.tv_tag)
        tvTag.text = item
        val builder = ShapeBuilder()
        builder.corner(4f)
        builder.stroke("#B2CAFF", 0.5f)
        builder.solid(R.color.colorWhite)
        tvTag.background = builder.build()
    }
}
