/*
 * Binds each reminder as a rounded white card showing its time and, in a nested flexbox list, the
 * day names split from a comma-separated string. The nested RecyclerView gets its
 * ReminderInfoWeekAdapter, layout manager and spacing decoration only on a row's first bind, and
 * recycled rows keep them. For example, "Mon,Wed" becomes the two chips "Mon" and "Wed".
 */
package com.elrelio.logic.module.mine.adapter

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexboxItemDecoration
import com.google.android.flexbox.FlexboxLayoutManager
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.dp
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.ReminderBean

class ReminderInfoAdapter : BaseQuickAdapter<ReminderBean, BaseViewHolder>(R.layout.item_reminder_info) {

    /**
     * Holds only the most recently created week adapter and is read only to decide whether setup
     * is needed.
     */
    private var childAdapter: ReminderInfoWeekAdapter? = null
    private val rootBg: Drawable by lazy(LazyThreadSafetyMode.NONE) {
        ShapeBuilder().apply {
            corner(8f)
            solid(R.color.colorWhite)
        }.build()
    }

    override fun convert(holder: BaseViewHolder, item: ReminderBean?) {
        with(holder.itemView) {
            findViewById<RelativeLayout>(R.id.rl_root).background = rootBg.constantState?.newDrawable() ?: rootBg
            findViewById<TextView>(R.id.tv_time).text = item?.remindTime
            // The decoration is added only inside this block, so rebinding a row that already has
            // an adapter never stacks extra spacing.
            if (childAdapter == null || (findViewById<RecyclerView>(R.id.rv_child).adapter == null)) {
                val rv = findViewById<RecyclerView>(R.id.rv_child)
                childAdapter = ReminderInfoWeekAdapter().apply {
                    rv.layoutManager = FlexboxLayoutManager(rv.context)
                    rv.adapter = this
                }
                rv.addItemDecoration(FlexboxItemDecoration(rv.context).apply {
                    // A blank drawable sized 4dp by 7dp only spaces the chips apart.
                    setDrawable(GradientDrawable().apply { setSize(4.dp, 7.dp) })
                })
            }
            // Each row's RecyclerView keeps its own week adapter
            (findViewById<RecyclerView>(R.id.rv_child).adapter as? ReminderInfoWeekAdapter)
                ?.setNewData(item?.applyDateName?.split(","))
        }
    }
}
