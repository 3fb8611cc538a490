/*
 * Lists downloaded courses with their title, chapter count, total size and a checkbox for bulk
 * editing. The checkbox's visibility comes from the shared DownloadManPresenter.editMode flag, and
 * its checked state from each model's check field. The host must therefore refresh the adapter
 * after changing either one. Courses without authority show a fixed expired cover and a grey title
 * instead of their own image.
 */
package com.elrelio.logic.module.mine.adapter

import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.util.byte2FitMemorySize
import com.elneren.common.util.imageloader.loadImage
import com.elneren.common.util.imageloader.loadImageIcon
import com.elrelio.logic.R
import com.elrelio.logic.database_lib.CourseModel
import com.elrelio.logic.module.mine.constracts.DownloadManPresenter

/**
 * 下载课件适配器
 */
class DownloadCourseAdapter(list: List<CourseModel>?) :
        BaseQuickAdapter<CourseModel, BaseViewHolder>(R.layout.item_download_course, list) {


    override fun convert(helper: BaseViewHolder, item: CourseModel?) {
        item?.let { downloadCourseInfo ->
            helper.setText(R.id.tv_download_course_name, downloadCourseInfo.title)
            // chapterCount is turned into a string before it goes into the resource template.
            val courseSizeStr = mContext.getString(R.string.download_course_video_count_temp, downloadCourseInfo.chapterCount.toString())
            helper.setText(R.id.tv_download_course_video_count, String.format(courseSizeStr))
            // sizeSum is treated as a byte count, and byte2FitMemorySize turns it into a readable
            // size.
            helper.setText(R.id.tv_download_course_video_size, byte2FitMemorySize(downloadCourseInfo.sizeSum))
            // This setGone takes a visible flag, so the checkbox shows only while editMode is true
            // and is gone otherwise.
            helper.setGone(R.id.cb_download_course_check, DownloadManPresenter.editMode)
            // The checked state is set on every bind from the model, so a recycled row never keeps
            // another course's tick.
            helper.setChecked(R.id.cb_download_course_check, downloadCourseInfo.check)

            // authority alone decides both the cover image and the title colour.
            if (downloadCourseInfo.authority) {
                helper.getView<ImageView>(R.id.cv_download_course_img)
                        .loadImage(downloadCourseInfo.img)
                helper.setTextColor(R.id.tv_download_course_name, ContextCompat.getColor(mContext, R.color.colorBlack))
            } else {
                helper.getView<ImageView>(R.id.cv_download_course_img)
                        .loadImageIcon(R.drawable.ic_download_course_expired_cover)
                helper.setTextColor(R.id.tv_download_course_name, ContextCompat.getColor(mContext, R.color.colorLabelGrayLight))
            }
        }
    }
}
