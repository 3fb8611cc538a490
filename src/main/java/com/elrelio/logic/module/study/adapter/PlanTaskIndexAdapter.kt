/*
 * Renders a study plan's day and task rows on top of BasisChapterAdapter, and keeps a floating
 * chapter header in step with the list. provideIndex draws chapter rows. provideSection draws task
 * rows from each Section's day-off, type, finish and history flags. updateChapterSuctionCapView is
 * called with a list position and restyles the header through changeChapterFloatView. oldPosition
 * makes repeated calls for the same position do nothing.
 */
package com.elrelio.logic.module.study.adapter

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.gone
import com.elneren.common.ext.invisible
import com.elneren.common.ext.isVisible
import com.elneren.common.ext.visible
import com.elneren.common.util.getColor
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.adapter.BasisChapterAdapter
import com.elrelio.service_lib.api.bean.CourseIndex
import com.elrelio.service_lib.api.bean.Section

class PlanTaskIndexAdapter : BasisChapterAdapter(null, R.layout.item_plan_every_day, R.layout.item_plan_every_day_task) {
    /**
     * Last position that updateChapterSuctionCapView acted on; -1 is outside 0 until data.size, so
     * the first valid position is always processed.
     */
    private var oldPosition: Int = -1
    companion object {
        /**
         * Shows the header with chapterName, then picks its icon: the lock icon, the playing icon
         * when adapter.isIndexSelectChapter(index) holds, or invisible so the title keeps its
         * place.
         */
        private fun changeChapterFloatView(layout: LinearLayout, adapter: PlanTaskIndexAdapter, index: Int, chapterName: String?, isStepLock: Boolean, isBuy: Boolean) {
            val ivCourseTitle = layout.findViewById<ImageView>(R.id.iv_course_title)
            val tvTitle = layout.findViewById<TextView>(R.id.tv_course_title)
            // 悬浮图标根据章节状态设置
            if (!layout.isVisible) {
                // Text is set before the hidden header is shown, so it never appears with a
                // previous chapter's title.
                tvTitle.text = chapterName
                layout.visible()
            }
            if (tvTitle.text != chapterName) {
                tvTitle.text = chapterName
            }
            // The lock case is tested first, so a locked or unbought chapter never shows the
            // playing icon even when selected.
            if (isStepLock || !isBuy) {
                // 锁定或未购买
                if (!ivCourseTitle.isVisible || ivCourseTitle.tag != 0) {
                    ivCourseTitle.setImageResource(R.drawable.ic_chapter_lock)
                    ivCourseTitle.visible()
                    // Tag 0 marks the lock drawable and 1 the playing one; a fresh view has a null
                    // tag, so the first call always loads a drawable and later calls skip
                    // unchanged states.
                    ivCourseTitle.tag = 0
                }
            } else {
                if (adapter.isIndexSelectChapter(index)) {
                    // 当前播放章节
                    if (!ivCourseTitle.isVisible || ivCourseTitle.tag != 1) {
                        ivCourseTitle.setImageResource(R.drawable.ic_course_index_playing)
                        ivCourseTitle.visible()
                        ivCourseTitle.tag = 1
                    }
                } else {
                    ivCourseTitle.invisible()
                }
            }
        }
    }

    override fun provideIndex(viewHolder: BaseViewHolder, item: CourseIndex) {
        viewHolder.setText(R.id.tv_index_title, item.title)
        // Stage rows show the phase marker and no triangle; other rows show the triangle only when
        // isEmptyIndex is false, at 0 degrees when expanded and 180 when collapsed.
        if (item.stage()) {
            viewHolder.setVisible(R.id.view_phase_flag, true)
            viewHolder.setGone(R.id.iv_triangle, false)
        } else {
            viewHolder.setVisible(R.id.view_phase_flag, false)
            viewHolder.setGone(R.id.iv_triangle, !item.isEmptyIndex)
            val ivTriangle = viewHolder.getView<ImageView>(R.id.iv_triangle)
            ivTriangle.rotation = if (item.isExpanded) 0f else 180f
        }
    }

    override fun provideSection(viewHolder: BaseViewHolder, item: Section) {
        // 设置数据
        if (item.isDayOff) {
            // A day off hides completion mark, name, type and content, leaving only tv_not_update
            // in the muted prompt colour.
            setItemViewAbnormalColor(viewHolder)//设置异常颜色
            viewHolder.setGone(R.id.state_complete, false)
            viewHolder.setGone(R.id.tv_task_name, false)
            viewHolder.setGone(R.id.tv_task_type, false)
            viewHolder.setGone(R.id.tv_task_content, false)
            viewHolder.setGone(R.id.tv_not_update, true)
        } else {
            viewHolder.setGone(R.id.tv_not_update, false)
            viewHolder.setGone(R.id.tv_task_type, true)
            viewHolder.setGone(R.id.tv_task_content, true)
            viewHolder.setGone(R.id.tv_task_name, true)
            viewHolder.setText(R.id.tv_task_name, item.title)
            setItemViewNormalColor(viewHolder, item.isHistory)//设置正常颜色
            // isVod is tested first, so a section that is also a question or paper takes the video
            // path.
            if (item.isVod) {
                convertSectionVodItem(viewHolder, item)
            } else if (item.isQues || item.isPaper) {
                convertSectionQuestion(viewHolder, item)
            } else {
                convertSectionOtherItem(viewHolder, item)
            }
        }
    }

    private fun convertSectionVodItem(helper: BaseViewHolder, item: Section) {
        helper.setText(R.id.tv_task_type, item.sectionTypeName)
        // Starts from the video's total length, or an empty string when videoInfo or its length
        // name is null; a finished video shows subHeadFirst instead.
        var timeLongName: String? = item.videoInfo?.timeLongName ?: ""
        if (item.isFinish) {
            timeLongName = item.subHeadFirst
        } else {
            item.videoRecord?.let { videoRecord ->
                val playProgressLongName = when {
                    // With play time "05:00" and total "20:00" the content reads "05:00/20:00"; an
                    // empty play time or null videoRecord leaves just the total.
                    videoRecord.playTimeLongName.isNotEmpty() -> videoRecord.playTimeLongName + "/" + timeLongName
                    else -> timeLongName
                }
                timeLongName = playProgressLongName
            }
        }
        helper.setText(R.id.tv_task_content, timeLongName)
        helper.setGone(R.id.state_complete, item.isFinish)
    }

    private fun convertSectionQuestion(helper: BaseViewHolder, item: Section) {
        helper.setText(R.id.tv_task_type, item.sectionTypeName)
        helper.setText(R.id.tv_task_content, item.subHeadFirst)
        helper.setGone(R.id.state_complete, item.isFinish)
    }

    private fun convertSectionOtherItem(helper: BaseViewHolder, item: Section) {
        helper.setText(R.id.tv_task_type, item.sectionTypeName)
        helper.setText(R.id.tv_task_content, item.subHeadFirst)
        helper.setGone(R.id.state_complete, item.isFinish)
    }

    /**
     * 设置条目item异常颜色
     */
    private fun setItemViewAbnormalColor(viewHolder: BaseViewHolder) {
        viewHolder.setTextColor(R.id.tv_task_name, getColor(R.color.mba_prompt_text_color))
        viewHolder.setTextColor(R.id.tv_task_type, getColor(R.color.mba_prompt_text_color))
        viewHolder.setTextColor(R.id.tv_task_content, getColor(R.color.mba_prompt_text_color))
    }

    /**
     * 设置条目item正常颜色
     */
    private fun setItemViewNormalColor(viewHolder: BaseViewHolder, isHistory: Boolean) {
        // History rows colour the name with the theme colour, others with the primary text colour.
        if (isHistory) {
            viewHolder.setTextColor(R.id.tv_task_name, getColor(R.color.mba_theme_normal_color))
        }
        if (!isHistory) {
            viewHolder.setTextColor(R.id.tv_task_name, getColor(R.color.mba_primary_text_color))
        }
        viewHolder.setTextColor(R.id.tv_task_type, getColor(R.color.mba_three_text_color))
        viewHolder.setTextColor(R.id.tv_task_content, getColor(R.color.mba_three_text_color))
    }


    /**
     * 更新播放列表目录悬浮吸顶
     * @param position 播放列表实际显示的index
     */
    fun updateChapterSuctionCapView(chapterFloatView: LinearLayout, position: Int) = kotlin.runCatching {
        // runCatching returns any exception as a failed Result instead of throwing. Nothing
        // changes once the list cannot scroll further down, for a repeat of oldPosition, or for an
        // index outside data.
        if (recyclerView.canScrollVertically(1)
            && oldPosition != position && data.isNotEmpty() && position < data.size && position >= 0) {
            when (val obj = getData()[position]) {
                is CourseIndex -> {
                    // 章节
                    if (obj.isExpanded && obj.sectionList.isNotEmpty()) {
                        // The buy state comes from the first section. A collapsed chapter hides
                        // the header, and an expanded chapter with no sections leaves it
                        // unchanged. Only chapter rows call setCurrentChapterIndex.
                        changeChapterFloatView(chapterFloatView, this, position, obj.title, obj.isStepLock, obj.sectionList.first().isBuy)
                        setCurrentChapterIndex(position)
                    }
                    if (!obj.isExpanded) {
                        // 处于折叠状态
                        chapterFloatView.gone()
                    }
                }
                is Section -> {
                    // 课节
                    if (obj.parentExpand) {
                        // Passes the section's own position, not its chapter's, to
                        // changeChapterFloatView.
                        changeChapterFloatView(chapterFloatView, this, position, obj.chapterTitle, obj.isStepLock, obj.isBuy)
                    }
                }
            }

            // Stored even when no branch changed the header, so the same position is skipped next
            // time.
            oldPosition = position
        }
    }
}
