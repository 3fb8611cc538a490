/*
 * Bottom-sheet dialog showing a RecyclerView above a cancel button that dismisses it. Chained
 * setters hold the layout manager and adapter in fields, and initView attaches them only when it
 * runs, so they must be set before that point to take effect.
 */
package com.elrelio.common.ui.dialog

import android.content.Context
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elneren.common.ext.dp
import com.elrelio.common.ui.R
import com.elrelio.common.ui.dialog.base.BaseBottomDialog

open class BottomListWithCancelDialog(context: Context?) : BaseBottomDialog(context!!) {

    private var layoutManager: RecyclerView.LayoutManager? = null
    private var adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null

    /**
     * Fixed height of 600 converted through the dp extension; unlike BottomListDialog, no setter
     * can change it.
     */
    override fun height(): Int = 600.dp

    override fun getLayoutId(): Int {
        return R.layout.common_ui_layout_bottom_list_with_cancel_dialog
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        val rvList = findViewById<RecyclerView>(R.id.rv_dialog_list)
        rvList?.layoutManager = layoutManager
        rvList?.adapter = adapter
    }

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager): BottomListWithCancelDialog {
        this.layoutManager = layoutManager
        return this
    }

    fun setAdapter(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): BottomListWithCancelDialog {
        this.adapter = adapter
        return this
    }

    fun build(): BottomListWithCancelDialog {
        return this
    }
}
