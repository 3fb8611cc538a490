/*
 * Lists notes related to a section, each with a title, content, optional start-time and duration
 * line, and three actions. Those actions are playing the section video at the note, playing the
 * note's own video, and toggling its mark. Each action is forwarded to the supplied listener along
 * with the section or note. Listeners and check state are reset on every bind because rows are
 * recycled.
 */
package com.elrelio.logic.module.course.adapter

import android.widget.CheckBox
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.second2Time
import com.elneren.common.util.logD
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.RelatedNote
import com.elrelio.service_lib.api.bean.RelatedNoteSection

class SectionRelatedNoteAdapter(
    notes: List<RelatedNote>?,
    private val noteSection: RelatedNoteSection,
    private val relatedNoteClickListener: CourseRelatedNoteAdapter.RelatedNoteClickListener?
) : BaseQuickAdapter<RelatedNote, BaseViewHolder>(R.layout.item_course_related_note_list, notes) {

    override fun convert(helper: BaseViewHolder, item: RelatedNote?) {
        item?.let {
            logD("related note index  ${it.title}  ${helper.absoluteAdapterPosition}")
            // showTime and timeLong may be null; each is formatted only when present.
            val startTimeStr = it.showTime?.let { start -> start.second2Time() }
            val duration = it.timeLong?.let { duration -> duration.second2Time() }

            helper.setText(R.id.tv_related_note_title, it.title)
            helper.setText(R.id.tv_related_note_text, it.content)
            val durationStr = mContext.getString(R.string.course_related_recent_time_temp)
            helper.setText(R.id.tv_related_note_time, String.format(durationStr, startTimeStr, duration))
            // The divider is visible on all rows but the last.
            helper.setGone(R.id.view_notes_divider, helper.layoutPosition != itemCount - 1)

            // 如果该笔记记录的录屏视频时间为0秒或不存在，则不显示时间
            val timeVisible = (it.showTime ?: 0) > 0 && (it.timeLong ?: 0) > 0
            // setGone keeps the view when true, so the time line shows only when both values are
            // above zero.
            helper.setGone(R.id.tv_related_note_time, timeVisible)

            // 最近标记的笔记在标题右侧显示标识图标
            helper.getView<TextView>(R.id.tv_related_note_title)
                .setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    if (it.isRecentTag == true) R.drawable.ic_related_note_recent_marked else 0,
                    0
                )

            // The time line plays the section video and passes the note, while the video label
            // plays the note's own recording.
            helper.getView<TextView>(R.id.tv_related_note_time)
                .click { relatedNoteClickListener?.onPlaySectionVideo(noteSection, item) }
            helper.getView<TextView>(R.id.tv_related_note_video)
                .click { relatedNoteClickListener?.onPlayNoteVideo(item) }
            helper.getView<CheckBox>(R.id.tv_related_note_mark)
                .apply {
                    // A null isSign is shown as unchecked; the check state is set before the click
                    // listener so recycled rows do not keep a previous note's state.
                    isChecked = it.isSign ?: false
                    click { relatedNoteClickListener?.onSwitchNoteMark(item) }
                }
        }
    }
}
