/*
 * Binds a two-level list of downloaded course content: chapter header rows
 * (CourseIndexChapterMultiItem) and section rows (SectionModel), with the layout for each item
 * type registered in init. Tapping a header calls the base adapter's expand or collapse, which
 * inserts or removes its child rows and rebinds the header so its arrow follows isExpanded.
 * editMode is read on every bind, so after changing it the caller must refresh the list before
 * checkboxes appear or vanish. The header checkbox is registered as a child click, so the host
 * handles selecting a whole chapter.
 */
package com.elrelio.logic.module.mine.adapter

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.sec2Min
import com.elneren.common.util.byte2FitMemorySize
import com.elrelio.logic.R
import com.elrelio.logic.database_lib.CourseIndexChapterMultiItem
import com.elrelio.logic.database_lib.SectionModel

/**
 * <p>description: 已下载课程目录（章节与小节）
 */
class DownloadCourseIndexAdapter(data: List<MultiItemEntity>?) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * convert picks the cast from the view type, so an entity reporting ITEM_TYPE_TITLE must be a
     * CourseIndexChapterMultiItem and one reporting ITEM_TYPE_CONTENT a SectionModel, or the cast
     * throws.
     */
    companion object {
        const val ITEM_TYPE_TITLE = 0
        const val ITEM_TYPE_CONTENT = 1
    }

    var editMode = false

    init {
        addItemType(ITEM_TYPE_TITLE, R.layout.item_course_downloaded_index)
        addItemType(ITEM_TYPE_CONTENT, R.layout.item_course_downloaded_chapter)
    }

    override fun convert(helper: BaseViewHolder, entity: MultiItemEntity?) {
        when (helper.itemViewType) {
            ITEM_TYPE_TITLE -> {
                val item = entity as CourseIndexChapterMultiItem
                val courseIndexModel = item.courseIndexModel
                helper.setText(R.id.tv_index_title, courseIndexModel?.title)
                // 点击章节标题展开或收起小节
                helper.itemView.setOnClickListener {
                    // The position is read at tap time rather than bind time because expanding or
                    // collapsing other chapters shifts rows; NO_POSITION means the row is leaving
                    // the list, so the tap is ignored.
                    val position = helper.adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        if (entity.isExpanded) {
                            // The false argument turns off the expand and collapse animation.
                            collapse(position, false)
                        } else {
                            expand(position, false)
                        }
                    }
                }
                if (item.isExpanded) {
                    helper.setImageResource(R.id.iv_index_indictor, R.drawable.ic_gray_arrow_up_right)
                } else {
                    helper.setImageResource(R.id.iv_index_indictor, R.drawable.ic_gray_arrow_down_right)
                }

                helper.setChecked(R.id.cb_index_check, item.isCheck())
                // With this library's setGone, true makes the view visible, so the checkbox shows
                // only in edit mode.
                helper.setGone(R.id.cb_index_check, editMode)
                helper.addOnClickListener(R.id.cb_index_check)
            }
            ITEM_TYPE_CONTENT -> {
                val item = entity as SectionModel
                helper.setText(R.id.tv_chapter_title, item.title)
                // The size shown is the main and sub file lengths added together, formatted as one
                // figure.
                helper.setText(R.id.tv_chapter_size, byte2FitMemorySize(item.fileLength + item.subFileLength))
                helper.setText(R.id.tv_chapter_duration, item.timeLongName)
                helper.setChecked(R.id.cb_download_check, item.check)
                helper.setGone(R.id.cb_download_check, editMode)
                // A finished section always shows the completed label; only unfinished sections
                // with playProgress above zero show the last-record text, and the rest hide the
                // record view.
                if (item.isFinish) {
                    helper.setGone(R.id.tv_chapter_record, true)
                    helper.setTextColor(
                        R.id.tv_chapter_record,
                        ContextCompat.getColor(mContext, R.color.colorLabelGrayLight)
                    )
                    helper.setText(R.id.tv_chapter_record, mContext.getString(R.string.course_learn_complete))
                } else {
                    if (item.playProgress > 0) {
                        helper.setGone(R.id.tv_chapter_record, true)
                        helper.setTextColor(
                            R.id.tv_chapter_record,
                            ContextCompat.getColor(mContext, R.color.colorLabelGrayLight)
                        )
                        // playProgress goes through sec2Min before it fills the course_last_record
                        // format string.
                        helper.setText(
                            R.id.tv_chapter_record,
                            String.format(mContext.getString(R.string.course_last_record), sec2Min(item.playProgress))
                        )
                    } else {
                        helper.setGone(R.id.tv_chapter_record, false)
                    }
                }
            }
        }
    }
}
