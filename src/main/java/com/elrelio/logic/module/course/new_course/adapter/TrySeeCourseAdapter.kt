/*
 * Binds TrySeeCourse items to item_try_see_course rows and gives the host RecyclerView a vertical
 * list layout when attached. Each row shows the cover, title, subtitle and a count built from
 * salePrice and buyCntName.
 */
package com.elrelio.logic.module.course.new_course.adapter

import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.logic.sys.ext.setBuyCount
import com.elrelio.logic.sys.widget.CoverView
import com.elrelio.service_lib.api.bean.TrySeeCourse

class TrySeeCourseAdapter:BaseQuickAdapter<TrySeeCourse,BaseViewHolder>(R.layout.item_try_see_course) {

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Any layout manager the host set earlier is replaced here with a vertical
        // LinearLayoutManager.
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    }
    override fun convert(viewHolder: BaseViewHolder, trySeeCourse: TrySeeCourse?) {
        // A null item binds nothing, so the row's views keep what they held before.
        trySeeCourse?.apply {
            viewHolder.getView<CoverView>(R.id.cover).loadCover(imgV51410)
            viewHolder.setText(R.id.tv_title, title)
            viewHolder.setText(R.id.tv_desc, subtitle)
            val cntView = viewHolder.getView<TextView>(R.id.tv_count)
            cntView.setBuyCount(salePrice, buyCntName)
        }
    }

}
