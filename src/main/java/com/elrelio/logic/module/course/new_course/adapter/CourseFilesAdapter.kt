/*
 * Lists teaching files by name, each with either an arrow or, in multi-select mode, a checkbox
 * mirroring the CourseFile's check flag. showCheckView switches the mode and rebinds every row, so
 * all rows follow the new mode at once.
 */
package com.elrelio.logic.module.course.new_course.adapter

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.getDp
import com.elneren.common.ext.setButtonDrawableResource
import com.elneren.common.ext.visible
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.CourseFile

/**
 * Description: 教学资料-文件列表adapter
 */
class CourseFilesAdapter(

) : BaseQuickAdapter<CourseFile, BaseViewHolder>(R.layout.item_course_teaching) {

    private var displayCheckView = false

    override fun convert(helper: BaseViewHolder, item: CourseFile?) {
        item ?: return
        // The first row gets 16dp of top space and later rows 8dp. Only the last row gets 8dp at
        // the bottom, so a single row gets both 16dp top and 8dp bottom.
        val topMargin = if (helper.layoutPosition == 0) {
            16.getDp()
        } else {
            8.getDp()
        }

        val bottomMargin = if (helper.layoutPosition == itemCount - 1) {
            8.getDp()
        } else {
            0.getDp()
        }

        val rootView = helper.getView<View>(R.id.root_view)
        if (rootView != null) {
            // The cast requires root_view to be the item's root view, attached directly to the
            // RecyclerView.
            val lp = rootView.layoutParams as RecyclerView.LayoutParams
            lp.setMargins(0, topMargin, 0, bottomMargin)
            rootView.layoutParams = lp
        }

        helper.setText(R.id.tv_teaching, item.name)
        helper.setVisible(R.id.iv_in, !displayCheckView)

        val checkBox = helper.getView<CheckBox>(R.id.cb_check)
        checkBox.setButtonDrawableResource(R.drawable.selector_check_and_not)

        //多选情况下
        checkBox.visible(displayCheckView)
        checkBox.isChecked = item.check
    }

    fun showCheckView(display: Boolean) {
        displayCheckView = display
        notifyDataSetChanged()
    }
}
