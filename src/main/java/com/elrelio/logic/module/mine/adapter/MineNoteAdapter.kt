/*
 * Renders a two-level list of notes: chapter rows that expand or collapse in place, and section
 * rows that each host their own nested list built by MineSectionNoteAdapter. Rows are told apart
 * by item type, 18 for a chapter and 19 for a section, and both types are registered in init
 * before any binding. Tapping a chapter calls the base adapter's expand or collapse, and the
 * rebind that follows flips the arrow icon. Clicks inside notes reach the host through
 * noteClickListener, which is handed to each nested adapter when its section is bound.
 */
package com.elrelio.logic.module.mine.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.Note
import com.elrelio.service_lib.api.bean.NoteChapter
import com.elrelio.service_lib.api.bean.NoteSection

class MineNoteAdapter constructor(
    data: MutableList<MultiItemEntity>,
    private val sectionColor: Int = R.drawable.shape_round_corner_white
) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    init {
        // 18: chapter item, 19: section item
        addItemType(18, R.layout.item_mine_note_chapter)
        addItemType(19, R.layout.item_mine_note_section)
    }

    /**
     * Read only when a section row is bound, so it must be set before sections appear; assigning
     * it later reaches only sections bound afterwards.
     */
    var noteClickListener: NoteClickListener? = null

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        when (helper.itemViewType) {
            18 -> {
                val noteChapter = item as NoteChapter
                helper.setText(R.id.tv_note_course_index, noteChapter.chapterTitle)
                // Counts every note in the chapter across its sections, e.g. sections holding 2, 0
                // and 3 notes give 5, and an empty section list gives 0.
                val noteCount = noteChapter.sectionList.sumBy { it.noteList.size }
                val sumNoteCount = String.format(mContext.getString(R.string.com_tiao_temp), noteCount)
                helper.setText(R.id.tv_note_count, sumNoteCount)
                helper.itemView.setOnClickListener {
                    val position = helper.adapterPosition
                    // The holder has no position while it is being removed or is not yet laid out,
                    // and the tap is ignored then.
                    if (position != RecyclerView.NO_POSITION) {
                        if (item.isExpanded) {
                            collapse(position)
                        } else {
                            expand(position)
                        }
                    }
                }
                if (noteChapter.isExpanded) {
                    helper.setImageResource(
                        R.id.iv_note_course_index_indictor,
                        R.drawable.ic_gray_arrow_up_right
                    )
                } else {
                    helper.setImageResource(
                        R.id.iv_note_course_index_indictor,
                        R.drawable.ic_gray_arrow_down_right
                    )
                }
            }
            19 -> {
                val noteSection = item as NoteSection
                helper.setText(R.id.tv_note_section_name, noteSection.sectionTitle)
                helper.setBackgroundRes(
                    R.id.ll_note_section_root,
                    sectionColor
                )
                // A fresh nested adapter is built on every bind, so a recycled section row always
                // shows the notes of the section it now holds.
                val noteAdapter = MineSectionNoteAdapter(
                    noteSection.noteList,
                    noteSection,
                    noteClickListener
                )
                val recycle = helper.getView<RecyclerView>(R.id.rv_section_note)
                recycle.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
                recycle.adapter = noteAdapter
            }
        }
    }

    interface NoteClickListener {
        fun onNotePlay(noteSection: NoteSection, note: Note)
        fun onNoteShare(noteSection: NoteSection, note: Note)
        fun onNoteDelete(notePosition: Int, noteSection: NoteSection)
        fun onNoteImgPreview(imgUrl:String)
    }

}
