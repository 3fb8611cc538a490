/*
 * Binds a two-level list of course notes: chapter rows that expand or collapse their notes, and
 * note rows with title, text, playback time, section heading and a mark checkbox. View type 18
 * marks chapters and 3 marks notes, and convert casts each item to the matching bean by that type.
 * Play and mark taps are forwarded through noteClickListener, which the host assigns after
 * construction; expand and collapse are handled here.
 */
package com.elrelio.logic.module.course.adapter

import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.second2Time
import com.elneren.common.util.click
import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.RelatedNoteChapterListBean
import com.elrelio.service_lib.api.bean.RelatedNoteListBean
import com.elrelio.service_lib.api.bean.RelatedNoteSection

/**
 * 课程笔记
 */

class CourseRelatedNoteListAdapter(data: List<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    init {
        // These type numbers must match the item types reported by the chapter and note beans,
        // otherwise a row goes down the wrong branch and its cast in convert fails.
        addItemType(18, R.layout.item_course_related_note_chapter)
        addItemType(3, R.layout.item_course_related_note_list_1)
    }

    /**
     * Stays null until the host assigns it; every forwarded tap uses a safe call, so taps are
     * dropped while it is null.
     */
    var noteClickListener: RelatedNoteClickListener? = null

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        when (helper.itemViewType) {
            18 -> {
                item as RelatedNoteChapterListBean
                logD("related index  ${item.chapterTitle}  ${helper.absoluteAdapterPosition}")
                helper.setText(
                    R.id.tv_related_note_course_index,
                    item.chapterTitle
                )
                helper.itemView.setOnClickListener {
                    // The position is read at tap time, not bind time, because earlier expands or
                    // collapses shift rows; NO_POSITION means the row is not currently in the
                    // adapter, so the tap is ignored.
                    val pos = helper.bindingAdapterPosition
                    if (pos != RecyclerView.NO_POSITION) {
                        // The item captured at bind time decides the direction; expand and
                        // collapse insert or remove its child rows below pos and rebind, which
                        // refreshes this closure.
                        if (item.isExpanded) {
                            collapse (pos)
                        } else {
                            expand (pos)
                        }
                    }
                }
                //控制箭头
                if (item.isExpanded) {
                    // Both branches set rotation because recycled views keep the last value: 180
                    // degrees for an open chapter, 0 for a closed one.
                    helper.getView<ImageView>(R.id.iv_related_note_course_index_indicator).rotation =
                        180f
                } else {
                    helper.getView<ImageView>(R.id.iv_related_note_course_index_indicator).rotation =
                        0f
                }

            }
            3 -> {
                item as RelatedNoteListBean
                logD("related note  ${item.relatedNoteSection.sectionTitle}  ${helper.absoluteAdapterPosition}")
                // Null seconds give null strings that still reach the format call, but the row is
                // then hidden below, so that text is not visible.
                val timeStr = item.showTime?.second2Time()
                val allTimeStr = item.timeLong?.second2Time()
                helper.setText(R.id.tv_related_note_title, item.title)
                helper.setText(R.id.tv_related_note_text, item.content)
                helper.setText(
                    R.id.tv_related_note_time,
                    String.format(
                        mContext.getString(R.string.course_related_recent_time_temp),
                        timeStr, allTimeStr
                    )
                )
                // Shown only when both times are present and positive; e.g. showTime 0 with
                // timeLong 600 hides the line, as does a null timeLong.
                val showRecentTime =
                    (item.showTime ?: 0L) > 0L && (item.timeLong
                        ?: 0L) > 0L
                // setGone shows the view on true and makes it GONE on false.
                helper.setGone(R.id.tv_related_note_time, showRecentTime)

                // Passing 0 for the end drawable clears a recent marker that a recycled row may
                // still carry.
                helper.getView<TextView>(R.id.tv_related_note_title)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        0, 0,
                        if (item.isRecentTag == true) R.drawable.ic_related_note_recent_marked else 0,
                        0
                    )
                //处理节点间的距离
                helper.setGone(R.id.v_section_divide1, true)
                // The divider starts visible; then FIRST shows the section heading, LAST hides
                // divider and heading, SINGLE hides the divider and shows the heading, and any
                // other position keeps the divider without a heading.
                when (item.positionType) {
                    RelatedNoteListBean.Position.FIRST -> {
                        helper.setGone(R.id.tv_section_name, true)
                        helper.setText(R.id.tv_section_name, item.relatedNoteSection.sectionTitle)
                    }
                    RelatedNoteListBean.Position.LAST -> {
                        helper.setGone(R.id.v_section_divide1, false)
                        helper.setGone(R.id.tv_section_name, false)

                    }
                    RelatedNoteListBean.Position.SINGLE -> {
                        helper.setGone(R.id.v_section_divide1, false)
                        helper.setGone(R.id.tv_section_name, true)
                        helper.setText(R.id.tv_section_name, item.relatedNoteSection.sectionTitle)
                    }
                    else -> {
                        helper.setGone(R.id.tv_section_name, false)
                    }
                }
                // Tapping the time line hands the host both the note's section and the note
                // itself.
                helper.getView<TextView>(R.id.tv_related_note_time).click {
                    noteClickListener?.onPlaySectionVideo(item.relatedNoteSection, item)
                }
                helper.getView<TextView>(R.id.tv_related_note_video).click {
                    noteClickListener?.onPlayNoteVideo(item)
                }
                // The checked state comes from isSign with null treated as unmarked; the checkbox
                // toggles itself on tap while the host is told through onSwitchNoteMark.
                helper.getView<CheckBox>(R.id.tv_related_note_mark).apply {
                    isChecked = item.isSign ?: false
                    click {
                        noteClickListener?.onSwitchNoteMark(item)
                    }
                }
            }
        }
    }


    /**
     * Host callbacks for the three note-row actions; chapter rows never invoke them.
     */
    interface RelatedNoteClickListener {
        fun onPlaySectionVideo(noteSection: RelatedNoteSection, note: RelatedNoteListBean)
        fun onPlayNoteVideo(note: RelatedNoteListBean)
        fun onSwitchNoteMark(note: RelatedNoteListBean)
    }
}
