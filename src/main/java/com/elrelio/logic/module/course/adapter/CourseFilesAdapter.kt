/*
 * Draws course file rows as one rounded white card. Each row's position picks a fully, top or
 * bottom rounded background or a plain white one, and the separator line is hidden on the lone or
 * last row. The line is made visible again at the start of every bind, so a recycled view does not
 * keep it hidden.
 */
package com.elrelio.logic.module.course.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.drawable
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.CourseFile

/**
 * 课程相关文件，可重用
 */
class CourseFilesAdapter(files:List<CourseFile>?):
    BaseQuickAdapter<CourseFile, BaseViewHolder>(R.layout.item_course_file, files)  {

    private fun singleData() = data.size == 1

    override fun convert(helper: BaseViewHolder, item: CourseFile?) {
        helper.itemView.run {
            findViewById<TextView>(R.id.tv_file_name).text = item?.name
            findViewById<View>(R.id.line).visible()
            // singleData is tested first so that a lone file gets all corners rounded rather than
            // only the top. The first file is matched at layoutPosition 1 and the last at
            // data.size, which lines up when one header row precedes the data: with 3 files, rows
            // 1, 2 and 3 get top, plain and bottom.
            when {
                singleData() -> {
                    findViewById<ConstraintLayout>(R.id.cl_course_file)
                        .background = mContext.drawable(R.drawable.shape_round_10_color_white)
                    findViewById<View>(R.id.line).gone()
                }

                helper.layoutPosition == 1 -> { // 第一个
                    findViewById<ConstraintLayout>(R.id.cl_course_file)
                        .background = mContext.drawable(R.drawable.shape_top_round_10_color_white)
                }

                helper.layoutPosition == data.size -> { // 最后一个
                    findViewById<ConstraintLayout>(R.id.cl_course_file)
                        .background = mContext.drawable(R.drawable.shape_bottom_round_10_color_white)
                    findViewById<View>(R.id.line).gone()

                }
                else -> {
                    // Middle rows get a square white background and keep their separator line.
                    findViewById<ConstraintLayout>(R.id.cl_course_file).setBackgroundColor(Color.WHITE)
                }
            }
        }
    }
}
