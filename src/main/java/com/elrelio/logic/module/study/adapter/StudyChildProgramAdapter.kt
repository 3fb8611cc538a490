/*
 * Binds each Scheme as a tag showing schemeName, styled as selected or unselected from curSelect.
 */
package com.elrelio.logic.module.study.adapter

import android.graphics.Typeface
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.Scheme

/**
 * 学习模块，子项目 adapter
 */
class StudyChildProgramAdapter(scheme: MutableList<Scheme>) :
    BaseQuickAdapter<Scheme, BaseViewHolder>(R.layout.item_child_study_program, scheme) {

    override fun convert(viewHolder: BaseViewHolder, data: Scheme?) {
        val view = viewHolder.itemView

        view.findViewById<TextView>(R.id.tv_tag).text = data?.schemeName

        view.findViewById<TextView>(R.id.tv_tag).apply {
            // A null item or a false curSelect gets the unselected style. Selected tags get bold
            // primary-colour text, a thin primary stroke and a light fill. Unselected tags get
            // regular black text and a grey fill with no stroke. Both states share one corner
            // value.
            if (data?.curSelect == true) {
                setTextColor(mContext.color(R.color.colorPrimary))
                typeface = Typeface.DEFAULT_BOLD
                // A new drawable is built on every bind rather than reused.
                background = ShapeBuilder().apply {
                    corner(42f)
                    stroke(R.color.colorPrimary, 0.5f)
                    solid("#FFE0E9FF")
                }.build()
            } else {
                setTextColor(mContext.color(R.color.colorBlack))
                typeface = Typeface.DEFAULT
                background = ShapeBuilder().apply {
                    corner(42f)
                    solid("#FFF0F0F0")
                }.build()
            }
        }
    }
}
