/*
 * Lists a section's notes, each with its text or image and a "played/total" time. The played time
 * is derived from the section length and the note's percent. Divider views are toggled by position
 * so the first and last rows render differently.
 */
package com.elrelio.logic.module.course.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.second2Time
import com.elneren.common.util.imageloader.ImageLoader
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.Note
import com.elrelio.service_lib.api.bean.NoteSection

class SectionNoteAdapter(
    notes: List<Note>?,
    private val noteSection: NoteSection,
    private val noteClickListener: CourseNoteAdapter.NoteClickListener?
) : BaseQuickAdapter<Note, BaseViewHolder>(R.layout.item_course_note_list, notes) {
    override fun convert(helper: BaseViewHolder, item: Note?) {
        item?.let {
            // playPercent is scaled by 10000: a 600-second section at playPercent 2500 gives 600 *
            // 2500 / 10000 = 150 seconds.
            val play = ((noteSection.timeLong * it.playPercent) / 10000).toLong().second2Time()
            val total = noteSection.timeLong.toLong().second2Time()
            helper.setText(R.id.tv_note_text, it.text)
            // setGone shows the view when the flag is true, so the text appears only when it is
            // non-empty.
            helper.setGone(R.id.tv_note_text, it.text.isNotEmpty())
            helper.setGone(R.id.tv_note_view, it.text.isEmpty() && helper.layoutPosition != 0)
            helper.setText(R.id.tv_note_time, "$play/$total")
            ImageLoader.icon(helper.getView<ImageView>(R.id.iv_note_img), it.image, 5)

            // The bottom view is shown on every row except the last.
            helper.setGone(R.id.view_note_full, helper.layoutPosition != itemCount - 1)
        }
    }
}
