/*
 * Shows a course's related notes as a two-level expandable list, with RelatedNoteChapterListBean
 * chapter rows and RelatedNoteListBean note rows, each bound to the layout registered for its type
 * constant. Tapping a chapter expands or collapses it, and the indicator arrow is rotated to match
 * every time the row is bound. Note rows fill in title, content, an optional time range, a recent
 * marker, a mark checkbox and section headings. Their time, video and mark views are passed on as
 * child clicks. Replacing the data also sets or clears the list's background, depending on whether
 * any rows remain.
 */
package com.elrelio.logic.module.course.new_course.adapter

import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.drawable
import com.elneren.common.ext.humanToIndex
import com.elneren.common.ext.second2Time
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.RelatedNoteChapterListBean
import com.elrelio.service_lib.api.bean.RelatedNoteListBean

/**
 * @Description: 课程相关笔记列表
 */
class NewCourseMbaNoteAdapter(
    data: MutableList<MultiItemEntity>?, private val typeFrom: Boolean = false
) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Each itemType constant gets its row layout here, and convert branches on the same two
     * values.
     */
    init {
        addItemType(TYPE_CHAPTER, R.layout.item_course_related_note_chapter)
        addItemType(TYPE_SECTION, R.layout.item_course_new_mba_note_section)
    }

    private fun isFirstNote(position: Int) =
        position.humanToIndex() >= 0 && data[position.humanToIndex()].itemType == TYPE_CHAPTER

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        when (helper.itemViewType) {
            TYPE_CHAPTER -> {
                item as RelatedNoteChapterListBean
                helper.setText(R.id.tv_related_note_course_index, item.chapterTitle)

                //typeFrom == true时，不显示笔记数量
                //typeFrom == false时，显示该章的笔记数量
                if (typeFrom) {
                    // With typeFrom true the count is made invisible but keeps its space.
                    // Otherwise the count is shown and the template is filled with the size of the
                    // chapter's noteList.
                    helper.setVisible(R.id.tv_related_note_course_index_count, false)
                } else {
                    helper.setVisible(R.id.tv_related_note_course_index_count, true)
                    val noteCountTxt =
                        mContext.getString(R.string.com_tiao_temp).format(item.noteList.size)
                    helper.setText(R.id.tv_related_note_course_index_count, noteCountTxt)
                }
                // The position is read at tap time rather than at bind time, because expanding or
                // collapsing earlier chapters moves this row. A value of -1 means the holder has
                // no position, and the tap is then ignored.
                helper.itemView.setOnClickListener {
                    val position = helper.absoluteAdapterPosition
                    if (position != -1) {
                        if (item.isExpanded) {
                            // The bean's isExpanded flag picks the direction, so it must stay in
                            // step with the rows actually shown. Animation is off in both calls.
                            collapse(position, false)
                        } else {
                            expand(position, false)
                        }
                    }
                }
                // Both angles are set because recycled holders keep their old rotation: 180 for an
                // expanded chapter and 0 for a collapsed one.
                if (item.isExpanded) {
                    helper.getView<ImageView>(R.id.iv_related_note_course_index_indicator).rotation =
                        180f
                } else {
                    helper.getView<ImageView>(R.id.iv_related_note_course_index_indicator).rotation =
                        0f
                }
            }

            TYPE_SECTION -> {
                item as RelatedNoteListBean
                val startTime = item.showTime?.second2Time()
                val endTime = item.timeLong?.second2Time()

                helper.setText(R.id.tv_related_note_title, item.title)
                helper.setText(R.id.tv_related_note_text, item.content)

                val videoTxt = mContext.getString(R.string.course_related_recent_time_temp)
                    .format(startTime, endTime)
                helper.setText(R.id.tv_related_note_time, videoTxt)

                //开始时间和时长都大于0时才显示小视频播放时间
                val showVideo = (item.showTime ?: 0) > 0 && (item.timeLong ?: 0) > 0
                // setGone keeps the view when showVideo is true and removes it from the layout
                // otherwise. For example, showTime 30 with timeLong 0 hides it, and null counts as
                // 0.
                helper.setGone(R.id.tv_related_note_time, showVideo)

                // Only the end drawable is set. Passing 0 when isRecentTag is not true clears any
                // marker left over from a recycled row.
                helper.getView<TextView>(R.id.tv_related_note_title)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        0, 0,
                        if (item.isRecentTag == true) R.drawable.ic_related_note_recent_marked else 0,
                        0
                    )

                // A null isSign shows as unchecked.
                helper.getView<CheckBox>(R.id.tv_related_note_mark).isChecked =
                    item.isSign ?: false
                // The dash is reset to visible first, then adjusted by position. It is removed for
                // LAST and SINGLE notes, and the section title is shown only on FIRST and SINGLE
                // notes, so each title heads its section's group.
                helper.setGone(R.id.fiv_related_note_dash, true)
                when (item.positionType) {
                    RelatedNoteListBean.Position.FIRST -> {
                        helper.setGone(R.id.tv_section_name, true)
                        helper.setText(
                            R.id.tv_section_name, item.relatedNoteSection.sectionTitle
                        )
                    }

                    RelatedNoteListBean.Position.LAST -> {
                        helper.setGone(R.id.fiv_related_note_dash, false)
                        helper.setGone(R.id.tv_section_name, false)
                    }

                    RelatedNoteListBean.Position.SINGLE -> {
                        helper.setGone(R.id.fiv_related_note_dash, false)
                        helper.setGone(R.id.tv_section_name, true)
                        helper.setText(R.id.tv_section_name, item.relatedNoteSection.sectionTitle)
                    }

                    else -> {
                        helper.setGone(R.id.tv_section_name, false)
                    }
                }

                // These views report taps through the adapter's child-click listener, not through
                // handlers set here.
                helper.addOnClickListener(R.id.tv_related_note_time)
                helper.addOnClickListener(R.id.tv_related_note_video)
                helper.addOnClickListener(R.id.tv_related_note_mark)
            }
        }
    }

    override fun setNewData(data: List<MultiItemEntity>?) {
        super.setNewData(data)
        // This reads this.data after super.setNewData has replaced it. An empty list leaves the
        // RecyclerView with no background, and any rows give it the rounded white shape.
        recyclerView.background =
            if (this.data.isEmpty()) null else mContext.drawable(R.drawable.shape_round_10_color_white)
    }

    companion object {
        /**
         * These must equal the itemType values the chapter and note beans report, or rows will
         * miss both their layout and their branch in convert.
         */
        const val TYPE_CHAPTER = 18
        const val TYPE_SECTION = 3
    }
}
