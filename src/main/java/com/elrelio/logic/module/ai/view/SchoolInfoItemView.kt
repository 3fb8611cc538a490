/*
 * Shows one labelled answer row of a school form, with an optional edit icon and a divider line. A
 * caller inflates it, sets onEditClick, then calls bindData for each item; tapping the edit icon
 * hands back the same item that was bound.
 */
package com.elrelio.logic.module.ai.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.SchoolFormItem

class SchoolInfoItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * Read when the icon is tapped rather than when data is bound, so it may be assigned before or
     * after bindData.
     */
    var onEditClick: ((SchoolFormItem) -> Unit)? = null

    init {
        inflate(context, R.layout.view_school_info_item, this)
    }

    fun bindData(canEdit: Boolean, info: SchoolFormItem, isLast: Boolean) {
        findViewById<TextView>(R.id.tv_label).text = info.quesBusinessTypeName
        findViewById<TextView>(R.id.tv_content).text = info.userSign
        findViewById<ImageView>(R.id.iv_edit).visibility = if (canEdit) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the divider's space on the last row, so every row has
        // the same height.
        findViewById<View>(R.id.bottom_line).visibility = if (isLast) View.INVISIBLE else View.VISIBLE
        findViewById<ImageView>(R.id.iv_edit).click {
            onEditClick?.invoke(info)
        }

    }

}
