/*
 * Binds one note per row inside a course section, turning the note's stored playback fraction into
 * a "note time / section length" label. It also wires the time, share, image and delete taps to
 * the optional NoteClickListener. Each callback passes the section given to the constructor, so
 * one adapter instance serves exactly one section.
 */
package com.elrelio.logic.module.mine.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.second2Time
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.ImageLoader
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.Note
import com.elrelio.service_lib.api.bean.NoteSection

class MineSectionNoteAdapter(notes: MutableList<Note>?, private val noteSection: NoteSection, private val noteClickListener:MineNoteAdapter.NoteClickListener?) :
        BaseQuickAdapter<Note, BaseViewHolder>(R.layout.item_course_note_list, notes) {

     override fun convert(helper: BaseViewHolder, item:Note?) {
         if (item==null) return

         // playPercent is scaled so that 10000 means the whole section: 2500 with a 600-second
         // section gives 600 * 2500 / 10000 = 150 seconds. Multiplying before dividing keeps
         // precision.
         val noteT = item.playPercent * noteSection.timeLong / 10000
         val mTiemStr = noteT.second2Time()//本时当前笔记时间
         val duration = noteSection.timeLong//总长
         val sectionTime = duration.second2Time()//总时长



         helper.setText(R.id.tv_note_text, item.text)

         helper.setGone(R.id.tv_note_text, item.text.isNotEmpty())
         // setGone(id, true) makes the view visible, so this layout shows only for rows with no
         // text, except the first row.
         helper.setGone(R.id.ll_note_layout, item.text.isEmpty() && helper.layoutPosition != 0)
         helper.setText(R.id.tv_note_time, "${mTiemStr}/${sectionTime}")
         ImageLoader.icon(helper.getView<ImageView>(R.id.iv_note_img), item.image,5)
         // Hides the divider on the last row only.
         helper.setGone(R.id.bottom_line, helper.layoutPosition != itemCount - 1)


         helper.getView<View>(R.id.tv_note_time).click {//点击笔记时间
             noteClickListener?.onNotePlay(noteSection, item)
         }
         helper.getView<View>(R.id.iv_note_share).click {//点击分享
             noteClickListener?.onNoteShare(noteSection, item)
         }

         helper.getView<View>(R.id.iv_note_img).click {
             noteClickListener?.onNoteImgPreview(item.image)
         }

         helper.getView<View>(R.id.iv_note_delete).click {
             // The position is read when the tap happens, not at bind time, so it stays correct
             // after earlier rows are removed.
             noteClickListener?.onNoteDelete(helper.adapterPosition,noteSection)
         }
     }

}
