/*
 * Renders chapters and sections of related notes, with chapter rows (type 18) that expand or
 * collapse and section rows (type 19) that each host a nested MineSectionRelatedNoteAdapter.
 * typeFrom picks where a chapter's count comes from: summed from the notes in its sections when
 * true, or taken from chapterCount when false. courseRelatedRootColor is applied as the background
 * resource of each section row. Note actions flow to the host through noteClickListener, which
 * every nested adapter receives at bind time.
 */
package com.elrelio.logic.module.mine.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.MineSectionRelatedNoteAdapter
import com.elrelio.service_lib.api.bean.RelatedNote
import com.elrelio.service_lib.api.bean.RelatedNoteChapter
import com.elrelio.service_lib.api.bean.RelatedNoteSection

class MineRelatedNoteAdapter constructor(
    data: MutableList<MultiItemEntity>,
    private val typeFrom: Boolean? = false,
    private val courseRelatedRootColor: Int = R.drawable.shape_round_corner_white
) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    init {
        // 18: chapter item, 19: section item
        addItemType(18, R.layout.item_course_related_note_chapter)
        addItemType(19, R.layout.item_course_related_note_section)
    }

    /**
     * Passed by value into each nested adapter when a section binds, so it has to be assigned
     * before sections are shown.
     */
    var noteClickListener: RelatedNoteClickListener? = null

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        when (helper.itemViewType) {
            18 -> {
                val noteChapter = item as RelatedNoteChapter
                // Null section or note lists count as zero, e.g. sections holding null and 4 notes
                // give 4. When typeFrom is null neither branch runs and neither text is set.
                if (typeFrom == true) {
                    helper.setText(R.id.tv_related_note_course_index, noteChapter.chapterTitle)
                    val sumNoteCount = String.format(
                        mContext.getString(R.string.com_tiao_temp),
                        noteChapter.sectionList?.sumBy { it.noteList?.size ?: 0 })
                    helper.setText(R.id.tv_related_note_course_index_count, sumNoteCount)
                }
                if (typeFrom == false) {
                    helper.setText(
                        R.id.tv_related_note_course_index,
                        noteChapter.chapterTitle
                    )
                    val sumNoteCount =
                        String.format(mContext.getString(R.string.com_tiao_temp), noteChapter.chapterCount)
                    helper.setText(R.id.tv_related_note_course_index_count, sumNoteCount)
                }
                helper.itemView.setOnClickListener {
                    // absoluteAdapterPosition is the holder's position in the RecyclerView's
                    // adapter; NO_POSITION means the row is leaving or is not laid out, and the
                    // tap is ignored.
                    val position = helper.absoluteAdapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        // isExpanded is read at tap time, so repeated taps alternate between
                        // expanding and collapsing the same chapter.
                        if (item.isExpanded) {
                            collapse(position)
                        } else {
                            expand(position)
                        }
                    }
                }
                if (noteChapter.isExpanded) {
                    helper.setImageResource(
                        R.id.iv_related_note_course_index_indicator,
                        R.drawable.ic_gray_arrow_up_right
                    )
                } else {
                    helper.setImageResource(
                        R.id.iv_related_note_course_index_indicator,
                        R.drawable.ic_gray_arrow_down_right
                    )
                }
            }
            19 -> {
                val noteSection = item as RelatedNoteSection
                helper.setBackgroundRes(
                    R.id.ll_course_related_root,
                    courseRelatedRootColor
                )
                helper.setText(R.id.tv_related_note_section_name, noteSection.sectionTitle)
                // Rebuilt on every bind so the nested list and its listener always match the
                // section now shown in this recycled row.
                val noteAdapter = MineSectionRelatedNoteAdapter(
                    noteSection.noteList as MutableList<RelatedNote>?,
                    noteSection,
                    noteClickListener
                )
                val recycle = helper.getView<RecyclerView>(R.id.rv_related_section_note)
                recycle.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
                recycle.adapter = noteAdapter
            }
        }
    }

    interface RelatedNoteClickListener {
        fun onPlayNoteVideo(note: RelatedNote)
        fun onPlaySectionVideo(noteSection: RelatedNoteSection, note: RelatedNote)
        fun onSwitchNoteMark(note: RelatedNote)
    }

}
