/*
 * Binds each recent-history entry as a course cover image with 6 dp rounded corners, the course
 * name and the section name. A null item leaves the recycled row's views as they were, since
 * nothing is set.
 */
package com.elrelio.logic.module.course.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.dp
import com.elneren.common.util.imageloader.loadImageRoundedCorners
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.RecentHistory

class RecentHistoryAdapter(data: MutableList<RecentHistory>?) :
        BaseQuickAdapter<RecentHistory, BaseViewHolder>(R.layout.item_course_recent_history, data) {
    override fun convert(helper: BaseViewHolder, item: RecentHistory?) {
        if (item != null) {
            // The cover comes from imgV51410, and the 6.dp radius is converted from dp by the
            // common extension.
            helper.getView<ImageView>(R.id.card_course_img)
                    .loadImageRoundedCorners(item.imgV51410, 6.dp)
            helper.setText(R.id.tv_course_title, item.courseName)
            helper.setText(R.id.tv_course_section, item.sectionName)
        }
    }
}
