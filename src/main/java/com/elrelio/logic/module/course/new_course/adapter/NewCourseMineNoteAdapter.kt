/*
 * Shows the user's own notes grouped by chapter as an expandable list: tapping a
 * NoteChapterListBean row opens or closes the NoteListBean rows under it. Each note row shows its
 * text, an image, a playback position against the section length, an optional label tag and a
 * section heading. Its time, share, image, delete and edit views are forwarded as child clicks.
 * Resetting the data also sets or clears the list background.
 */
package com.elrelio.logic.module.course.new_course.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.drawable
import com.elneren.common.ext.humanToIndex
import com.elneren.common.ext.second2Time
import com.elneren.common.util.imageloader.ImageLoader
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.NoteChapterListBean
import com.elrelio.service_lib.api.bean.NoteListBean

/**
 * @desc: 我的笔记列表
 *
 */
class NewCourseMineNoteAdapter(
    data: MutableList<MultiItemEntity>?, private val typeFrom:Boolean=false
) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Each type constant is tied to its layout, and convert branches on the same values.
     */
    init {
        addItemType(TYPE_CHAPTER, R.layout.item_mine_note_chapter)
        addItemType(TYPE_SECTION, R.layout.item_mine_new_note_section)
    }
    private fun isFirstNote(position: Int) = position.humanToIndex() >= 0 && data[position.humanToIndex()].itemType == TYPE_CHAPTER
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        when (helper.itemViewType) {
            TYPE_CHAPTER -> {
                item as NoteChapterListBean
                helper.setText(R.id.tv_note_course_index, item.chapterTitle)
                // With typeFrom true the count is made invisible but keeps its space. Otherwise
                // the size of the chapter's noteBeanList fills the count template.
                if (typeFrom){
                    helper.setVisible(R.id.tv_note_count,false)
                }
                else{
                    helper.setVisible(R.id.tv_note_count,true)
                    val noteCountTxt = mContext.getString(R.string.com_tiao_temp).format(item.noteBeanList.size)
                    helper.setText(R.id.tv_note_count, noteCountTxt)
                }


                // adapterPosition is read when the tap happens, since expanding earlier chapters
                // moves this row. A value of -1 means there is no position, and the toggle is
                // skipped.
                helper.itemView.setOnClickListener {
                    val position = helper.adapterPosition
                    if (position != -1) {
                        if (item.isExpanded) {
                            collapse(position, false)
                        } else {
                            expand(position, false)
                        }
                    }
                }
                // Both angles are set because recycled holders keep their previous rotation.
                if (item.isExpanded) {
                    helper.getView<ImageView>(R.id.iv_note_course_index_indictor).rotation = 180f
                } else {
                    helper.getView<ImageView>(R.id.iv_note_course_index_indictor).rotation = 0f
                }
            }

            TYPE_SECTION -> {
                item as NoteListBean
                // playPercent is scaled so that 10000 is the whole section. With timeLong 600 and
                // playPercent 2500, this gives 600*2500/10000 = 150, and integer division drops
                // any remainder.
                val startTime = ((item.noteSection.timeLong * item.playPercent) / 10000L).second2Time()
                val endTime = item.noteSection.timeLong.toLong().second2Time()
                helper.setText(R.id.tv_note_text, item.text)
                // Empty note text removes the text view instead of leaving a blank gap.
                helper.setGone(R.id.tv_note_text, item.text.isNotEmpty())
                // This is shown as position/length, for example 150 and 600, each formatted by
                // second2Time and joined with a slash.
                helper.setText(R.id.tv_note_time, "$startTime/$endTime")
                ImageLoader.icon(helper.getView<View>(R.id.iv_note_img) as ImageView, item.image)
                // The dash and tag are made visible first, so a recycled row that had them hidden
                // starts from a known state.
                helper.setGone(R.id.fiv_note_dash, true)
                helper.setGone(R.id.tv_note_tag, true)
                // A lable of 1 or 2 picks the key point or doubtful point text, and any other
                // value hides the tag.
                when (item.lable) {
                    1 -> {
                        helper.setText(R.id.tv_note_tag, mContext.getString(R.string.key_point))
                    }
                    2 -> {
                        helper.setText(R.id.tv_note_tag, mContext.getString(R.string.doubtful_point))
                    }
                    else -> {
                        helper.setGone(R.id.tv_note_tag, false)
                    }
                }

                // The section title appears only on the FIRST or SINGLE note of a section. The
                // dash is removed for LAST and SINGLE, so it never follows a section's final note.
                when (item.positionType) {
                    NoteListBean.Position.FIRST -> {
                        helper.setGone(R.id.tv_note_section_name, true)
                        helper.setText(
                            R.id.tv_note_section_name,
                            item.noteSection.sectionTitle
                        )

                    }
                    NoteListBean.Position.LAST -> {
                        helper.setGone(R.id.tv_note_section_name, false)
                        helper.setGone(R.id.fiv_note_dash, false)

                    }
                    NoteListBean.Position.SINGLE -> {
                        helper.setGone(R.id.fiv_note_dash, false)
                        helper.setGone(R.id.tv_note_section_name, true)
                        helper.setText(
                            R.id.tv_note_section_name,
                            item.noteSection.sectionTitle
                        )
                    }
                    else -> {
                        helper.setGone(R.id.tv_note_section_name, false)

                    }
                }
                // All five views are routed to the adapter's child-click listener, which can tell
                // the actions apart by view id.
                helper.addOnClickListener(
                    R.id.tv_note_time,
                    R.id.iv_note_share,
                    R.id.iv_note_img,
                    R.id.iv_note_delete,
                    R.id.iv_note_edit
                )
            }
        }
    }

    override fun setNewData(data: List<MultiItemEntity>?) {
        super.setNewData(data)
        // This is checked after super.setNewData, so this.data is the new list. An empty list
        // means no background.
        recyclerView.background = if(this.data.isEmpty()) null else mContext.drawable(R.drawable.shape_round_10_color_white)
    }

    companion object {
        const val TYPE_CHAPTER = 18
        const val TYPE_SECTION = 3
    }
}
