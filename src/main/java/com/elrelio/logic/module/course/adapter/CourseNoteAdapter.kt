/*
 * Shows course notes as an expandable list. Chapter header rows (type 18) open and close, and note
 * rows (type 3) under them show text, an image, a play position, a label and a section name.
 * Expanding and collapsing use the base adapter's expand and collapse. Every note action is
 * forwarded to noteClickListener, which the host sets.
 */
package com.elrelio.logic.module.course.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.second2Time
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.ImageLoader
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.NoteChapterListBean
import com.elrelio.service_lib.api.bean.NoteListBean
import com.elrelio.service_lib.api.bean.NoteSection

class CourseNoteAdapter(data: MutableList<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    /**
     * Optional; while it is null, taps on play, share, image and delete do nothing.
     */
    var noteClickListener: NoteClickListener? = null

    init {
        addItemType(18,
            R.layout.item_course_note_chapter)
        addItemType(3,
            R.layout.item_course_note_list_1)

    }

    interface NoteClickListener {
        fun onNoteShare(noteSection: NoteSection, note: NoteListBean)
        fun onNotePlay(noteSection: NoteSection, note: NoteListBean)
        fun onNoteDelete(note: NoteListBean)
        fun onNoteImgPreview(imgUrl: String?)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (helper.itemViewType) {
            18 -> {
                val bean = item as NoteChapterListBean
                helper.setText(R.id.tv_note_course_index,
                    bean.chapterTitle)
                helper.itemView.setOnClickListener {
                    // The position is read at tap time, so it stays right after expand or collapse
                    // shifts rows. NO_POSITION means the row is leaving the list, and the tap is
                    // ignored.
                    val pos = helper.bindingAdapterPosition
                    if (pos != RecyclerView.NO_POSITION) {
                        if (bean.isExpanded) {
                            collapse(pos)
                        } else {
                            expand(pos)
                        }
                    }
                }
                // Holders are reused, so the arrow is set both ways: 180 degrees when expanded, 0
                // otherwise.
                if (bean.isExpanded) {
                    helper.getView<ImageView>(R.id.iv_note_course_index_indictor)
                        .setRotation(180f)
                } else {
                    helper.getView<ImageView>(R.id.iv_note_course_index_indictor)
                        .setRotation(0f)
                }
            }
            3 -> {
                val bean = item as NoteListBean
                // playPercent is scaled out of 10000: with timeLong 600 and playPercent 2500, the
                // play time is 600 * 2500 / 10000 = 150 seconds, shown against the 600 total.
                val playTime = (bean.noteSection.timeLong * bean.playPercent / 10000).toLong().second2Time()
                val totalTime = bean.noteSection.timeLong.toLong().second2Time()
                helper.setText(R.id.tv_note_text, bean.text)
                helper.setGone(R.id.tv_note_text, bean.text.isNotEmpty())
                helper.setText(R.id.tv_note_time,
                    "$playTime/$totalTime")
                ImageLoader.icon(helper.getView<ImageView>(R.id.iv_note_img), bean.image)
                // Divider and label are made visible on every bind and hidden below as needed, so
                // a recycled row never keeps another row's state.
                helper.setGone(R.id.view_note_divider, true)
                helper.setGone(R.id.tv_note_point, true)
                // lable 1 shows the key point text and 2 the doubtful point text; any other value
                // hides the label.
                when (bean.lable) {
                    1 -> helper.setText(R.id.tv_note_point,
                        mContext.getString(R.string.key_point))
                    2 -> helper.setText(R.id.tv_note_point,
                        mContext.getString(R.string.doubtful_point))
                    else -> helper.setGone(R.id.tv_note_point, false)
                }
                // SINGLE and FIRST rows show the section title, while LAST and middle rows hide
                // it. SINGLE and LAST also hide the divider, so only a section's final note has
                // none.
                when (bean.positionType) {
                    NoteListBean.Position.SINGLE -> {
                        helper.setGone(R.id.view_note_divider, false)
                        helper.setGone(R.id.tv_note_section_name,
                            true)
                        helper.setText(R.id.tv_note_section_name,
                            bean.noteSection.sectionTitle)
                    }
                    NoteListBean.Position.FIRST -> {
                        helper.setGone(R.id.tv_note_section_name,
                            true)
                        helper.setText(R.id.tv_note_section_name,
                            bean.noteSection.sectionTitle)
                    }
                    NoteListBean.Position.LAST -> {
                        helper.setGone(R.id.view_note_divider, false)
                        helper.setGone(R.id.tv_note_section_name,
                            false)
                    }
                    else -> {
                        helper.setGone(R.id.tv_note_section_name,
                            false)
                    }
                }
                // Listeners are set on each bind and capture this bean, so a reused holder reports
                // the note it shows now.
                helper.getView<TextView>(R.id.tv_note_time).click {
                    noteClickListener?.onNotePlay(bean.noteSection, bean)
                }
                helper.getView<ImageView>(R.id.iv_note_share).click {
                    noteClickListener?.onNoteShare(bean.noteSection, bean)
                }

                helper.getView<ImageView>(R.id.iv_note_img).click {
                    noteClickListener?.onNoteImgPreview(bean.image)
                }

                helper.getView<ImageView>(R.id.iv_note_delete).click {
                    noteClickListener?.onNoteDelete(bean)
                }
            }
        }
    }
}
