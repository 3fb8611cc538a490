/*
 * Lists the notes under one related-note section. Each row shows a title, content and a
 * start/length time label. Taps on the time label, the video label and the mark checkbox go to the
 * optional RelatedNoteClickListener. The time label also passes along the section this adapter was
 * built with.
 */
package com.elrelio.logic.module.course.adapter

import android.widget.CheckBox
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.second2Time
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.adapter.MineRelatedNoteAdapter
import com.elrelio.service_lib.api.bean.RelatedNote
import com.elrelio.service_lib.api.bean.RelatedNoteSection

class MineSectionRelatedNoteAdapter(notes: MutableList<RelatedNote>?,
                                    private val noteSection: RelatedNoteSection,
                                    private val relatedNoteClickListener: MineRelatedNoteAdapter.RelatedNoteClickListener?)
    : BaseQuickAdapter<RelatedNote, BaseViewHolder>(R.layout.item_course_related_note_list, notes) {

    override fun convert(helper: BaseViewHolder, item: RelatedNote?) {
        item?.let {
            // Both values are formatted through second2Time, and a null field gives null for its
            // part.
            val startTime = item.showTime?.let { milli -> milli.second2Time() }
            val endTime = item.timeLong?.let { milli -> milli.second2Time() }

            helper.setText(R.id.tv_related_note_title, item.title)
            helper.setText(R.id.tv_related_note_text, item.content)
            helper.setText(R.id.tv_related_note_time, String.format(mContext.getString(R.string.course_related_recent_time_temp), startTime, endTime))
            // The divider shows on every row except the last. With three items, positions 0 and 1
            // show it and position 2 hides it.
            helper.setGone(R.id.v_related_note_header, helper.layoutPosition!=itemCount-1)
            // The time label shows only when both fields are above zero. Null counts as 0, so
            // showTime 30 with timeLong null hides the label.
            val showVideo = (item.showTime?:0L) > 0 && ((item.timeLong?:0L) > 0)
            helper.setGone(R.id.tv_related_note_time, showVideo)

            helper.getView<TextView>(R.id.tv_related_note_time).click {
                relatedNoteClickListener?.onPlaySectionVideo(noteSection, item)
            }
            helper.getView<TextView>(R.id.tv_related_note_video).click {
                relatedNoteClickListener?.onPlayNoteVideo(item)
            }
            val noteChecked = helper.getView<CheckBox>(R.id.tv_related_note_mark)
            // A null isSign shows as unchecked. The click only notifies the listener and does
            // nothing when the listener is null.
            noteChecked.isChecked = item.isSign ?: false
            noteChecked.click {
                relatedNoteClickListener?.onSwitchNoteMark(item)
            }
        }
    }
}
