/*
 * Binds class-schedule rows for stages, chapters and sections. Each bind first calls the
 * BasisCourseIndexAdapter binding, then fills in titles, top spacing, the feature tag, time labels
 * and the homework block. Because view holders are recycled, each visibility is set on both
 * branches of every condition, so a row never keeps the state of the item it showed before.
 * setGone takes a visible flag here: true shows the view, false hides it as GONE.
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

class ClassScheduleCourseAdapter(
    data: List<MultiItemEntity>? = null
) : BasisCourseIndexAdapter(data) {

    override fun provideStage(viewHolder: BaseViewHolder, item: CourseStage, hasStage: Boolean) {
        super.provideStage(viewHolder, item, hasStage)
        // Only a first stage gets 16dp of top space, and only if hasStage is true or its chapter
        // list has fewer than 40 entries. Example: hasStage false, isFirst, 50 chapters gives 0dp;
        // hasStage true and isFirst gives 16dp at any count.
        if (!hasStage && item.chapterList.size < 40 && item.isFirst || (hasStage && item.isFirst)) {
            setItemViewTopSpace(viewHolder, 16.getDp())
        } else {
            setItemViewTopSpace(viewHolder, 0.getDp())
        }
    }

    override fun provideChapter(viewHolder: BaseViewHolder, item: CourseChapter, hasStage: Boolean) {
        super.provideChapter(viewHolder, item, hasStage)
        // The not-updated label is always hidden on chapter rows of this adapter.
        viewHolder.setGone(R.id.tv_not_update, false)
        viewHolder.setText(R.id.tv_chapter_title, item.title)
    }

    override fun provideSection(viewHolder: BaseViewHolder, item: Section, hasStage: Boolean) {
        super.provideSection(viewHolder, item, hasStage)
        viewHolder.setText(R.id.tv_section_title, item.title)

        viewHolder.setGone(R.id.tv_study_time_image, false)
        // The tag takes the section feature's background colour, font colour and description; a
        // missing background colour reaches getSectionTagBg as an empty string.
        val hasTag = item.canShowTag()
        if (hasTag) {
            viewHolder.setGone(R.id.tv_section_type_one, true)
            val tv = viewHolder.getView<TextView>(R.id.tv_section_type_one)
            tv.background = getSectionTagBg(item.sectionFeature?.featureBgColor ?: "")
            tv.setTextColor(Color.parseColor(item.sectionFeature?.featureFontColor))
            tv.text = item.sectionFeature?.featureDesc
        }
        if (!hasTag) {
            viewHolder.setGone(R.id.tv_section_type_one, false)
        }

        val noUpdate = item.notUpdate()
        // A section with no content shows the com_no_video text in the total-time slot and hides
        // the current time, separator and live badge.
        if (noUpdate) {
            viewHolder.setText(R.id.tv_section_total_time, mContext.getString(R.string.com_no_video))
            viewHolder.setGone(R.id.tv_section_current_time, false)
            viewHolder.setGone(R.id.separator, false)
            viewHolder.setGone(R.id.layout_living, false)
        }
        if (!noUpdate) {
            viewHolder.setGone(R.id.separator, true)
            viewHolder.setText(R.id.tv_section_total_time, item.sectionTypeName)
            // Live sections show the live layout in place of the current-time text.
            if (item.isLiving) {
                viewHolder.setGone(R.id.tv_section_current_time, false)
                viewHolder.setGone(R.id.layout_living, true)
            }
            if (!item.isLiving) {
                viewHolder.setGone(R.id.layout_living, false)
                viewHolder.setGone(R.id.tv_section_current_time, true)
                // The second label depends on the section kind. VOD shows the video duration name,
                // question banks show quesNum through the study_total_ques format, and any other
                // kind shows subHeadFirst. For VOD and that last case, the separator appears only
                // when the text is non-empty.
                if (item.isVod) {
                    viewHolder.setGone(R.id.separator, !item.videoInfo?.timeLongName.isNullOrEmpty())
                    viewHolder.setText(
                        R.id.tv_section_current_time,
                        item.videoInfo?.timeLongName ?: ""
                    )
                } else {
                    if (item.isQuestionBank) {
                        viewHolder.setGone(R.id.separator, true)
                        viewHolder.setText(
                            R.id.tv_section_current_time,
                            String.format(
                                mContext.getString(R.string.study_total_ques),
                                item.quesNum
                            )
                        )
                    } else {
                        viewHolder.setGone(R.id.separator, item.subHeadFirst.isNotEmpty())
                        viewHolder.setText(
                            R.id.tv_section_current_time,
                            item.subHeadFirst
                        )
                    }
                }
            }
        }

        val hasHomeWork = item.hasHomeWork()
        if (hasHomeWork) {
            // Relies on hasHomeWork() being true only when homework is non-null; otherwise the !!
            // throws NullPointerException.
            val homework = item.homework!!
            viewHolder.setGone(R.id.rel_homework, true)
            viewHolder.setText(
                R.id.tv_homework_content,
                homework.subTitleFirst + homework.subTitleSecond
            )
            // The divider shows when either subtitle is non-empty, matching the concatenated
            // content text above.
            viewHolder.setGone(
                R.id.line_view,
                homework.subTitleFirst.isNotEmpty() || homework.subTitleSecond.isNotEmpty()
            )
            val tvName = viewHolder.getView<TextView>(R.id.tv_homework_name)
            tvName.text = homework.typeName
            // Sets the left icon only. Homework type 1 gets ic_homework_2; any other type gets
            // ic_homework_1 when recommendQuesFlag is set and ic_homework when it is not.
            if (homework.homeworkType == 1) {
                tvName.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_homework_2,
                    0,
                    0,
                    0
                )
            } else {
                if (item.recommendQuesFlag) {
                    tvName.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_homework_1,
                        0,
                        0,
                        0
                    )
                }
                if (!item.recommendQuesFlag) {
                    tvName.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_homework,
                        0,
                        0,
                        0
                    )
                }
            }
        }
        if (!hasHomeWork) {
            viewHolder.setGone(R.id.rel_homework, false)
        }
    }

}
