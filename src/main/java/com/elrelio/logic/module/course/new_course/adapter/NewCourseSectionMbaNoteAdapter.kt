/*
 * Binds the notes of one section as a flat list and uses the RelatedNoteSection given at
 * construction for every row. Rows show title, content and an optional time range. Their time,
 * video and mark views call the NewCourseMbaNoteClickListener directly instead of going through
 * child clicks.
 */
package com.elrelio.logic.module.course.new_course.adapter

import android.widget.CheckBox
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.second2Time
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.NewCourseMbaNoteClickListener
import com.elrelio.service_lib.api.bean.RelatedNote
import com.elrelio.service_lib.api.bean.RelatedNoteSection

/**
 * @desc: 某一小节相关笔记列表
 */
class NewCourseSectionMbaNoteAdapter(
    notes:  MutableList<RelatedNote>?,
    private val noteSection: RelatedNoteSection,
    private val mbaNoteClickListener: NewCourseMbaNoteClickListener?,
    private val typeFrom:Boolean = false
) :
    BaseQuickAdapter<RelatedNote, BaseViewHolder>(
        R.layout.item_course_related_note_list, notes
    ) {

    override fun convert(helper: BaseViewHolder, item: RelatedNote?) {
        item?.let {
            // A null showTime or timeLong gives null here, and in that case the time view is
            // hidden below.
            val startTime = item.showTime?.second2Time()
            val endTime = item.timeLong?.second2Time()
            helper.setText(R.id.tv_related_note_title, item.title)
            helper.setText(R.id.tv_related_note_text, item.content)
            val videoTxt = mContext.getString(R.string.course_related_recent_time_temp)
                .format(startTime, endTime)
            helper.setText(R.id.tv_related_note_time, videoTxt)
            // The dash appears only between rows. With itemCount 3, positions 0 and 1 show it and
            // position 2 loses it.
            helper.setGone(R.id.fiv_related_note_dash, helper.layoutPosition != itemCount - 1)

            //开始时间和时长都大于0时才显示小视频播放时间
            val showVideo = (item.showTime ?: 0) > 0 && (item.timeLong ?: 0) > 0
            // The time view is visible only when both values are above 0, with null counting as 0.
            helper.setGone(R.id.tv_related_note_time, showVideo)

            // Here the recent marker depends on typeFrom. When typeFrom is false, the end drawable
            // is always cleared.
            if (typeFrom){
                helper.getView<TextView>(R.id.tv_related_note_title)
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, if (item.isRecentTag == true) R.drawable.ic_related_note_recent_marked else 0, 0)
            }
            else{
                helper.getView<TextView>(R.id.tv_related_note_title)
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0,  0, 0)
            }

            // Listeners are set again on every bind, so each one captures the item now in this
            // row, and a null listener turns taps into no-ops. The time tap also passes the
            // section given at construction.
            helper.getView<TextView>(R.id.tv_related_note_time).click { mbaNoteClickListener?.onPlaySectionVideo(noteSection, item) }
            helper.getView<TextView>(R.id.tv_related_note_video).click { mbaNoteClickListener?.onPlayNoteVideo(item) }
            helper.getView<CheckBox>(R.id.tv_related_note_mark).apply {
                // A null isSign reads as unchecked, and a tap is reported to onSwitchNoteMark with
                // the item.
                isChecked = item.isSign ?: false
                click { mbaNoteClickListener?.onSwitchNoteMark(item) }
            }
        }
    }

}
