/*
 * Binds stage, chapter and section rows for a reduced index. Not-updated badges, lock icons and
 * download icons are always hidden, and non-live sections always show subHeadFirst instead of
 * video or question details. Stage rows get the same first-row top spacing as the player list, and
 * practice binding still runs last for every section.
 */
package com.elrelio.logic.module.course.new_course.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.getDp
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.CourseChapter
import com.elrelio.service_lib.api.bean.CourseStage
import com.elrelio.service_lib.api.bean.Section

/**
 * Description: 查看全部章节-未转正 只有基础免费听模式
 */
class CourseNoBuyChapterAdapter(data: MutableList<MultiItemEntity>? = null) : BasisCourseIndexAdapter(data) {

    override fun provideStage(viewHolder: BaseViewHolder, item: CourseStage, hasStage: Boolean) {
        super.provideStage(viewHolder, item, hasStage)

        // The first stage gets 16dp when stages exist, as does the first item of a stageless list
        // with under 40 chapters. Everything else gets 0 so recycled rows reset.
        if (item.isFirst && hasStage || (!hasStage && item.chapterList.size < 40 && item.isFirst)) {
            setItemViewTopSpace(viewHolder, 16.getDp())
        } else {
            setItemViewTopSpace(viewHolder, 0.getDp())
        }
    }

    override fun provideChapter(viewHolder: BaseViewHolder, item: CourseChapter, hasStage: Boolean) {
        super.provideChapter(viewHolder, item, hasStage)

        viewHolder.setGone(R.id.tv_not_update, false)
        viewHolder.setText(R.id.title, item.title)
    }

    override fun provideSection(viewHolder: BaseViewHolder, item: Section, hasStage: Boolean) {
        super.provideSection(viewHolder, item, hasStage)

        // Lock and download are forced off whatever the section's flags say, and setStepLockStyle
        // is not applied.
        viewHolder.setVisible(R.id.icon_section_Lock, false)
        viewHolder.setText(R.id.tv_section_title, item.title)
        viewHolder.setGone(R.id.iv_section_video_download, false)

        if (item.canShowTag()) {
            viewHolder.setGone(R.id.tv_section_label, true)

            val tag = viewHolder.getView<TextView>(R.id.tv_section_label)

            tag.background = getSectionTagBg(item.sectionFeature?.featureBgColor ?: "")
            tag.setTextColor(Color.parseColor(item.sectionFeature?.featureFontColor))
            tag.text = item.sectionFeature?.featureDesc
        } else {
            viewHolder.setGone(R.id.tv_section_label, false)
        }


        if (item.notUpdate()) {
            viewHolder.setText(R.id.tv_type, mContext.getString(R.string.com_no_video))
            viewHolder.setGone(R.id.tv_time, false)
            viewHolder.setGone(R.id.separator, false)
            viewHolder.setGone(R.id.layout_living, false)
        }

        if (!item.notUpdate()) {
            viewHolder.setGone(R.id.separator, true)
            viewHolder.setText(R.id.tv_type, item.sectionTypeName)

            if (item.isLiving) {
                viewHolder.setGone(R.id.tv_time, false)
                viewHolder.setGone(R.id.layout_living, true)
            }

            // With no video or question branch, every non-live section shows subHeadFirst, and an
            // empty subhead hides the separator shown just above.
            if (!item.isLiving) {
                viewHolder.setGone(R.id.layout_living, false)
                viewHolder.setGone(R.id.tv_time, true)
                viewHolder.setGone(R.id.separator, item.subHeadFirst.isNotEmpty())
                viewHolder.setText(R.id.tv_time, item.subHeadFirst)
            }
        }

        convertSectionPractice(viewHolder, item)
    }


}
