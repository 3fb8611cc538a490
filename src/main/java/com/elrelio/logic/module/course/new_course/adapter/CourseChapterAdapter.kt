/*
 * Fills the stage, chapter and section rows of a full course index by overriding the base
 * adapter's hooks, each calling super before setting its own views. A section row combines lock
 * state, title, the downloaded flag, an optional coloured tag and a type/time area. That area
 * depends on whether the section is not updated, live, video, question or paper, or something
 * else. Practice content is bound last for every section.
 */
package com.elrelio.logic.module.course.new_course.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.CourseChapter
import com.elrelio.service_lib.api.bean.CourseStage
import com.elrelio.service_lib.api.bean.Section

/**
 * Description: 查看全部
 */
class CourseChapterAdapter(data: MutableList<MultiItemEntity>? = null) : BasisCourseIndexAdapter(data) {

    /**
     * Adds nothing to the base stage binding.
     */
    override fun provideStage(viewHolder: BaseViewHolder, item: CourseStage, hasStage: Boolean) {
        super.provideStage(viewHolder, item, hasStage)
    }

    override fun provideChapter(viewHolder: BaseViewHolder, item: CourseChapter, hasStage: Boolean) {
        super.provideChapter(viewHolder, item, hasStage)

        viewHolder.setGone(R.id.tv_not_update, item.notUpdate())
        viewHolder.setText(R.id.title, item.title)
    }

    override fun provideSection(viewHolder: BaseViewHolder, item: Section, hasStage: Boolean) {
        super.provideSection(viewHolder, item, hasStage)

        setStepLockStyle(viewHolder, item, hasStage)

        // setVisible keeps the lock's space when hidden, so titles stay aligned whether or not the
        // lock shows.
        viewHolder.setVisible(R.id.icon_section_Lock, item.isStepLock && !item.isLiving)
        viewHolder.setText(R.id.tv_section_title, item.title)
        viewHolder.setGone(R.id.iv_section_video_download, item.hasDownloaded())

        // When canShowTag() is true, featureFontColor must be a string Color.parseColor accepts,
        // or binding throws. A missing background colour is passed on as an empty string.
        if (item.canShowTag()) {
            viewHolder.setGone(R.id.tv_section_label, true)

            val tag = viewHolder.getView<TextView>(R.id.tv_section_label)

            tag.background = getSectionTagBg(item.sectionFeature?.featureBgColor ?: "")
            tag.setTextColor(Color.parseColor(item.sectionFeature?.featureFontColor))
            tag.text = item.sectionFeature?.featureDesc
        } else {
            viewHolder.setGone(R.id.tv_section_label, false)
        }


        // Both branches set separator, tv_time and layout_living themselves, because a recycled
        // holder keeps whatever visibility its previous section left.
        if (item.notUpdate()) {
            viewHolder.setText(R.id.tv_type, mContext.getString(R.string.com_no_video))
            viewHolder.setGone(R.id.tv_time, false)
            viewHolder.setGone(R.id.layout_living, false)
            viewHolder.setGone(R.id.separator, false)
        }

        if (!item.notUpdate()) {
            viewHolder.setGone(R.id.separator, true)
            viewHolder.setText(R.id.tv_type, item.sectionTypeName)

            if (item.isLiving) {
                viewHolder.setGone(R.id.tv_time, false)
                viewHolder.setGone(R.id.layout_living, true)
            }

            if (!item.isLiving) {
                viewHolder.setGone(R.id.tv_time, true)
                viewHolder.setGone(R.id.layout_living, false)

                if (item.isVod) {
                    convertSectionVodItem(viewHolder, item)
                } else {
                    if (item.isQues || item.isPaper) {
                        convertSectionQuestion(viewHolder, item)
                    } else {
                        // Other types show subHeadFirst as the time text, and show the separator
                        // only when that text is non-empty.
                        viewHolder.setGone(R.id.separator, item.subHeadFirst.isNotEmpty())
                        viewHolder.setText(R.id.tv_time, item.subHeadFirst)
                    }
                }
            }
        }

        convertSectionPractice(viewHolder, item)
    }


}
