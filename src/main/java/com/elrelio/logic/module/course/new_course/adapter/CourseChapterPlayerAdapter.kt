/*
 * Binds stage, chapter and section rows for the multi-chapter list in player mode, on top of the
 * base adapter's hooks, each calling super before setting its own views. Section binding follows
 * the same path as the full index: lock, title, download flag, optional tag, then a type/time area
 * chosen by not-updated, live, video, question/paper or other. Practice binding comes last. Only
 * stage rows add something, getting top spacing when they open the list.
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
 * Description: 播放器模式 多章节
 */
class CourseChapterPlayerAdapter(data: MutableList<MultiItemEntity>? = null) : BasisCourseIndexAdapter(data) {

    override fun provideStage(viewHolder: BaseViewHolder, item: CourseStage, hasStage: Boolean) {
        super.provideStage(viewHolder, item, hasStage)

        // && binds tighter than ||, so the first stage gets 16dp whenever stages exist. Without
        // stages it gets 16dp only when its chapterList has fewer than 40 entries. For example, no
        // stages, first item and 12 chapters gives 16dp, while 45 chapters gives 0dp.
        if (item.isFirst && hasStage || (!hasStage && item.chapterList.size < 40 && item.isFirst)) {
            setItemViewTopSpace(viewHolder, 16.getDp())
        } else {
            // Zero is set explicitly so a recycled holder loses any spacing from an earlier
            // first-stage bind.
            setItemViewTopSpace(viewHolder, 0.getDp())
        }
    }

    override fun provideChapter(viewHolder: BaseViewHolder, item: CourseChapter, hasStage: Boolean) {
        super.provideChapter(viewHolder, item, hasStage)

        viewHolder.setGone(R.id.tv_not_update, item.notUpdate())
        viewHolder.setText(R.id.title, item.title)
    }

    override fun provideSection(viewHolder: BaseViewHolder, item: Section, hasStage: Boolean) {
        super.provideSection(viewHolder, item, hasStage)

        setStepLockStyle(viewHolder, item, hasStage)

        viewHolder.setVisible(R.id.icon_section_Lock, item.isStepLock && !item.isLiving)
        viewHolder.setText(R.id.tv_section_title, item.title)
        viewHolder.setGone(R.id.iv_section_video_download, item.hasDownloaded())

        if (item.canShowTag()) {
            viewHolder.setGone(R.id.tv_section_label, true)

            val tag = viewHolder.getView<TextView>(R.id.tv_section_label)

            tag.background = getSectionTagBg(item.sectionFeature?.featureBgColor ?: "")
            // Color.parseColor throws on null or malformed input, so a taggable section needs a
            // valid featureFontColor.
            tag.setTextColor(Color.parseColor(item.sectionFeature?.featureFontColor))
            tag.text = item.sectionFeature?.featureDesc
        } else {
            viewHolder.setGone(R.id.tv_section_label, false)
        }


        if (item.notUpdate()) {
            viewHolder.setText(R.id.tv_type, mContext.getString(R.string.com_no_video))
            viewHolder.setGone(R.id.tv_time, false)
            viewHolder.setGone(R.id.layout_living, false)
            viewHolder.setGone(R.id.separator, false)
        }

        if (!item.notUpdate()) {
            viewHolder.setGone(R.id.separator, true)
            viewHolder.setText(R.id.tv_type, item.sectionTypeName)

            // Live sections swap the time text for the live layout, while the separator stays
            // visible from the line above.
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
                        viewHolder.setGone(R.id.separator, item.subHeadFirst.isNotEmpty())
                        viewHolder.setText(R.id.tv_time, item.subHeadFirst)
                    }
                }
            }
        }

        convertSectionPractice(viewHolder, item)
    }
}
