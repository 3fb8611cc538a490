/*
 * Shows related notes as an expandable two-level list: chapter rows (type 18) expand or collapse
 * on tap, and section rows (type 19) each hold a nested list of notes. The types registered in
 * init must match the itemType each entity reports, since convert casts the item by view type.
 * Note interactions go through noteClickListener to the nested SectionRelatedNoteAdapter.
 */
package com.elrelio.logic.module.course.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.RelatedNote
import com.elrelio.service_lib.api.bean.RelatedNoteChapter
import com.elrelio.service_lib.api.bean.RelatedNoteSection

class CourseRelatedNoteAdapter(data: List<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    var noteClickListener: RelatedNoteClickListener? = null

    init {
        // 18: chapter item, 19: section item
        addItemType(18, R.layout.item_course_related_note_chapter)
        addItemType(19, R.layout.item_course_related_note_section)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        when (helper.itemViewType) {
            18 -> {
                (item as RelatedNoteChapter).run {
                    logD("related note index  ${this.chapterTitle}  ${helper.absoluteAdapterPosition}")
                    helper.setText(R.id.tv_related_note_course_index, chapterTitle)

                    helper.itemView.setOnClickListener {
                        // The position is read when the row is tapped, not when it is bound,
                        // because rows above may have expanded or collapsed since. A value of -1
                        // means the holder is no longer bound, so the tap is ignored.
                        val pos = helper.bindingAdapterPosition
                        if (pos != -1) {
                            if (item.isExpanded) {
                                collapse(pos)
                            } else {
                                expand(pos)
                            }
                        }
                    }
                    //箭头图标设置
                    if (this.isExpanded) {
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
            }
            19 -> {
                (item as RelatedNoteSection).run {
                    logD("related note index  ${this.sectionTitle}  ${helper.absoluteAdapterPosition}")
                    helper.setText(R.id.tv_related_note_section_name, sectionTitle)
                    // A new nested adapter and layout manager are built on every bind, and the
                    // listener is read at that moment. A noteClickListener set after a section is
                    // bound reaches that section only on its next rebind.
                    val noteAdapter = SectionRelatedNoteAdapter(noteList, this, noteClickListener)
                    helper.getView<RecyclerView>(R.id.rv_related_section_note).run {
                        layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
                        adapter = noteAdapter
                    }
                }
            }
        }
    }


    /**
     * The host implements this and it is handed to each nested section adapter. The section
     * callback also receives the RelatedNoteSection that owns the note.
     */
    interface RelatedNoteClickListener {

        fun onSwitchNoteMark(note: RelatedNote)

        fun onPlayNoteVideo(note: RelatedNote)

        fun onPlaySectionVideo(noteSection: RelatedNoteSection, note: RelatedNote)
    }
}
