/*
 * Adds download selection to the base course index rows for stages, chapters and sections. Each
 * override lets the base class bind the row first, then sets a check box from the item's
 * downloadCheck flag and its can-check rule. It also registers the box as a child click target so
 * clicks reach the adapter's child click listener. Section rows also show downloading and
 * downloaded marks, the video duration and an optional colored feature tag.
 */
package com.elrelio.logic.module.course.adapter

import android.graphics.Color
import android.widget.CheckBox
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.setButtonDrawableResource
import com.elneren.common.ext.visible
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.adapter.BasisCourseIndexAdapter
import com.elrelio.service_lib.api.bean.CourseChapter
import com.elrelio.service_lib.api.bean.CourseStage
import com.elrelio.service_lib.api.bean.Section

/**
 * 选择下载视频目录列表
 */
class CourseDownloadIndexAdapter :
    BasisCourseIndexAdapter( data = null,
                            R.layout.item_course_download_stage,
                            R.layout.item_course_download_chapter,
                            R.layout.item_course_download_section) {

    override fun provideStage(viewHolder: BaseViewHolder, item: CourseStage, hasStage: Boolean) {
        super.provideStage(viewHolder, item, hasStage)
        viewHolder.itemView.run {
            // The stage box is shown only when the list has stages, and it is disabled whenever
            // canStageCheck() is false.
            findViewById<CheckBox>(R.id.cb_stage_check).visible(hasStage)
            findViewById<CheckBox>(R.id.cb_stage_check).isEnabled = item.canStageCheck()
            findViewById<CheckBox>(R.id.cb_stage_check).isChecked = item.downloadCheck
        }
        viewHolder.addOnClickListener(R.id.cb_stage_check)
    }

    override fun provideChapter(viewHolder: BaseViewHolder, item: CourseChapter, hasStage: Boolean) {
        super.provideChapter(viewHolder, item, hasStage)
        viewHolder.itemView.run {
            findViewById<TextView>(R.id.tv_course_chapter_title).text = item.title
            findViewById<CheckBox>(R.id.cb_chapter_check).isEnabled = item.canCheckChapter()
            findViewById<CheckBox>(R.id.cb_chapter_check).setButtonDrawableResource(R.drawable.selector_check_and_not)
            findViewById<CheckBox>(R.id.cb_chapter_check).isChecked = item.downloadCheck
        }
        viewHolder.addOnClickListener(R.id.cb_chapter_check)
    }

    override fun provideSection(viewHolder: BaseViewHolder, item: Section, hasStage: Boolean) {
        super.provideSection(viewHolder, item, hasStage)
        viewHolder.itemView.run {
            findViewById<TextView>(R.id.tv_section_title).text = item.title
            // The downloading GIF and the downloaded label are set independently: each is visible
            // only while its own check on the section is true.
            viewHolder.setGone(R.id.iv_downloading_gif, item.downloading())
            viewHolder.setGone(R.id.tv_downloaded_label, item.downloadComplete())
            // takeIf gives null when canShowTag() is false, so the elvis branch hides the tag.
            // When it is true, the run block ends with the non-null apply result, so the hide is
            // skipped.
            item.canShowTag().takeIf { it }?.run {
                viewHolder.setGone(R.id.tv_tag, true)
                (viewHolder.getView(R.id.tv_tag) as TextView).apply {
                    background = getSectionTagBg(item.sectionFeature?.featureBgColor ?: "")
                    setTextColor(Color.parseColor(item.sectionFeature?.featureFontColor))
                    text = item.sectionFeature?.featureDesc
                }
            } ?: viewHolder.setGone(R.id.tv_tag, false)
            findViewById<TextView>(R.id.tv_section_type).text = item.sectionTypeName
            // The duration comes from the video info and is empty when the section has none.
            findViewById<TextView>(R.id.tv_section_content).text = item.videoInfo?.timeLongName ?: ""
            // These two takeIf blocks act as an if/else on canCheck(): checkable sections get the
            // normal selector and their check state, others get the disabled drawable. isClickable
            // resolves to the row view, because Boolean has no such property.
            item.canCheck().takeIf {it}?.run {
                findViewById<CheckBox>(R.id.cb_section_check).isChecked = item.downloadCheck
                findViewById<CheckBox>(R.id.cb_section_check).setButtonDrawableResource(R.drawable.selector_check_and_not)
                isClickable = true
            }
            item.canCheck().takeIf { !it }?.run {
                findViewById<CheckBox>(R.id.cb_section_check).setButtonDrawableResource(R.drawable.ic_download_check_disable)
                isClickable = false
            }
        }
        // The box is registered as a click target whether or not the section can be checked.
        viewHolder.addOnClickListener(R.id.cb_section_check)
    }
}
