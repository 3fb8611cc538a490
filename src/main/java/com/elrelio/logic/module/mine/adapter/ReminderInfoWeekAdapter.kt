/*
 * Shows each day name as a text chip with a rounded, thin grey outline.
 */
package com.elrelio.logic.module.mine.adapter

import android.graphics.drawable.Drawable
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elrelio.logic.R

class ReminderInfoWeekAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_reminder_info_week) {

    /**
     * Built once per adapter instance; each chip it binds gets its own copy. LazyThreadSafetyMode.NONE
     * relies on binding happening on one thread.
     */
    private val textBg: Drawable by lazy(LazyThreadSafetyMode.NONE) {
        ShapeBuilder().apply {
            corner(12f)
            stroke(R.color.mba_gray_2_color, 0.5f)
        }.build()
    }

    override fun convert(holder: BaseViewHolder, item: String?) {
        with(holder.itemView) {
            with(findViewById<TextView>(R.id.tv_week_name)) {
                text = item
                background = textBg.constantState?.newDrawable() ?: textBg
            }
        }
    }
}
