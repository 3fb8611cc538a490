/*
 * Binds school rows: the logo, name, city, tuition line, a corner tag and a nested list of label
 * chips. The corner tag shows the update or hot state using shared, lazily built backgrounds. The
 * chip list keeps one SchoolTagAdapter per recycled holder and swaps its data on later binds.
 * scrollToSection maps a school's abbrName to an adapter position and jumps the outer list there,
 * using a layout manager read once from the attached RecyclerView.
 */
package com.elrelio.logic.module.discover.adapter

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexboxItemDecoration
import com.google.android.flexbox.FlexboxLayoutManager
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.getDp
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.imageloader.loadImageCircle
import com.elrelio.logic.R
import com.elrelio.logic.sys.widget.NoTouchRecyclerView
import com.elrelio.service_lib.api.bean.SchoolInfoBean

import kotlin.LazyThreadSafetyMode

class SchoolAdapter : BaseQuickAdapter<SchoolInfoBean, BaseViewHolder>(R.layout.item_new_school) {
    private val hotBg: Drawable by lazy(mode = LazyThreadSafetyMode.NONE) {
        ShapeBuilder().run {
            corner(10f, 0f, 0f, 10f)
            solid("#FFF74F4F")
            build()
        }
    }

    private val updateBg: Drawable by lazy(mode = LazyThreadSafetyMode.NONE) {
        ShapeBuilder().run {
            corner(10f, 0f, 0f, 10f)
            solid(R.color.colorTheme)
            build()
        }
    }

    override fun convert(viewHolder: BaseViewHolder, item: SchoolInfoBean?) {
        item ?: return
        viewHolder.getView<ImageView>(R.id.iv_school_logo).loadImageCircle(item.uniLogo)
        viewHolder.setText(R.id.tv_school_name, item.uniName)
        viewHolder.setText(R.id.tv_attend_class_place, item.cityList)
        // Visibility follows whether tuitionShow is blank; the text below is still formatted on
        // every bind.
        viewHolder.getView<TextView>(R.id.tv_fee).gone(item.tuitionShow.isNullOrBlank())
        viewHolder.setText(
            R.id.tv_fee,
            String.format(mContext.getString(R.string.school_tuition_fee_more), item.tuitionShow)
        )
        // Update takes precedence over hot. When neither flag is set, the text and background stay
        // as the recycled view had them, and the visibility call that follows decides what is
        // shown.
        if (item.isUpdate) {
            viewHolder.getView<TextView>(R.id.tv_hot_tag)
                .setText(mContext.getString(R.string.school_tag_update))
            viewHolder.getView<TextView>(R.id.tv_hot_tag).setBackground(updateBg)
        } else {
            if (item.hot) {
                viewHolder.getView<TextView>(R.id.tv_hot_tag)
                    .setText(mContext.getString(R.string.school_tag_hot))
                viewHolder.getView<TextView>(R.id.tv_hot_tag).setBackground(hotBg)
            }
        }
        viewHolder.getView<TextView>(R.id.tv_hot_tag).visible(item.hot || item.isUpdate)
        viewHolder.getView<NoTouchRecyclerView>(R.id.rv_tag).run {
            val isShow = item.labelList.isNullOrEmpty()
            gone(isShow)
            if (!item.labelList.isNullOrEmpty()) {
                // The layout manager, adapter and spacing decoration are set up only on the first
                // bind of a holder. Repeating addItemDecoration on each bind would stack the gaps,
                // so later binds only replace the data.
                if (adapter == null) {
                    layoutManager = FlexboxLayoutManager(viewHolder.itemView.context)
                    adapter = SchoolTagAdapter(item.labelList)
                    val itemDecoration = FlexboxItemDecoration(viewHolder.itemView.context)
                    // An empty drawable whose 8dp by 10dp size sets the horizontal and vertical
                    // gaps between chips.
                    val drawable = GradientDrawable().apply {
                        this.setSize(8.getDp(), 10.getDp())
                    }
                    itemDecoration.setDrawable(drawable)
                    addItemDecoration(itemDecoration)
                } else {
                    (adapter as? SchoolTagAdapter)?.setNewData(item.labelList)
                }
            }
        }

    }

    /**
     * Read once on first access and cached, so a manager swapped in later is not seen; it is null
     * when the list uses another manager type.
     */
    val layoutManager: LinearLayoutManager? by lazy(mode = LazyThreadSafetyMode.NONE) {
        recyclerView.layoutManager as? LinearLayoutManager
    }

    fun scrollToSection(abbrName: String?, offset: Int) {
        data.takeIf { it.isNotEmpty() } ?: return
        val section =
            if (abbrName.isNullOrBlank()) {
                return
            } else {
                data.indexOfFirst { it.abbrName == abbrName }
            }
        // Stops any fling first so its momentum does not carry the list away from the target. The
        // data index is shifted by headerLayoutCount, so index 3 with one header scrolls to
        // position 4.
        recyclerView.stopScroll()
        layoutManager?.scrollToPositionWithOffset(section + headerLayoutCount, offset)
    }
}
