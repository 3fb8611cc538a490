/*
 * Binds each LiveBean into a start time, a title and a tag with a shared background. It also sets
 * the row's divider by whether the row is the last one in data.
 */
package com.elrelio.logic.module.study.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.visible
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.LiveBean

class StudyLiveAdapter : BaseQuickAdapter<LiveBean, BaseViewHolder>(R.layout.item_study_today_task_live) {

    /**
     * Built once per adapter and shared by every row's tag.
     */
    private val liveTagBg: Drawable = ShapeBuilder().apply {
        corner(4f)
        solid("#e4edfd")
    }.build()

    override fun convert(viewHolder: BaseViewHolder, liveBean: LiveBean?) {
        if (liveBean == null) return
        val view = viewHolder.itemView

        view.findViewById<TextView>(R.id.tv_live_time).text = liveBean.startTimeName
        view.findViewById<TextView>(R.id.tv_live_title).text = liveBean.taskdTitle
        view.findViewById<TextView>(R.id.tv_live_tag).background = liveTagBg

        // The flag is false only when the holder's position equals data.lastIndex.
        view.findViewById<View>(R.id.view_line).visible(viewHolder.bindingAdapterPosition != data.lastIndex)
    }
}
