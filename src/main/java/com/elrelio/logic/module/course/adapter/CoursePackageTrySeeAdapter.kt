/*
 * Binds try-out sections as rows showing a title, a try-see duration label and a cover with 6dp
 * rounded corners, all taken from the Section and its videoInfo. When videoInfo is null, both the
 * duration text and the cover URL passed to the loader are null.
 */
package com.elrelio.logic.module.course.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.getDp
import com.elneren.common.util.imageloader.loadImageRoundedCorners
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.Section

class CoursePackageTrySeeAdapter(sectionData: List<Section>? = null) :
    BaseQuickAdapter<Section, BaseViewHolder>(R.layout.item_course_package_try_listen, sectionData) {
    override fun convert(helper: BaseViewHolder, item: Section) {
        val itemView = helper.itemView
        itemView.findViewById<TextView>(R.id.tv_course_title).text = item.title
        itemView.findViewById<TextView>(R.id.tv_course_duration).text = item.videoInfo?.trySeeTimeLongName

        itemView.findViewById<ImageView>(R.id.iv_course)
            .loadImageRoundedCorners(item.videoInfo?.coverUrl, 6.getDp())
    }
}
