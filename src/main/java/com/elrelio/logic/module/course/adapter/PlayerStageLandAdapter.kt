/*
 * Binds each course stage row, with downloadCheck acting as the selected state. A checked stage
 * gets a bold title in colorWhite and shows stage_left_drawable. Other stages get a regular title
 * in colorTextWhiteA70, and the drawable is removed from the layout.
 */
package com.elrelio.logic.module.course.adapter

import android.graphics.Typeface
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.CourseStage

class PlayerStageLandAdapter(val list: List<CourseStage>?) :
        BaseQuickAdapter<CourseStage, BaseViewHolder>(R.layout.item_player_stage_land, list) {
    override fun convert(viewHolder: BaseViewHolder, item: CourseStage?) {

        if (item == null) {
            return
        }

        val view = viewHolder.itemView
        view.findViewById<TextView>(R.id.tv_title).setTypeface(
            if (item.downloadCheck) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        )

        view.findViewById<TextView>(R.id.tv_title).text = item.title
        view.findViewById<TextView>(R.id.tv_title).setTextColor(if (item.downloadCheck) mContext.color(R.color.colorWhite) else mContext.color(R.color.colorTextWhiteA70))

        // The same title is also written into tv_stage_index.
        viewHolder.setText(R.id.tv_stage_index, item.title)

        // setGone shows the view when downloadCheck is true and removes it from the layout
        // otherwise.
        viewHolder.setGone(R.id.stage_left_drawable, item.downloadCheck)


    }
}
