/*
 * Bottom-sheet dialog showing a titled RecyclerView with a close icon. Chained setters only store
 * the layout manager, adapter, title and height in fields. initView reads those fields once to
 * fill the views, so a value set after initView has run does not reach the screen. height() gives
 * the sheet height to the base class and prefers an explicitly set value.
 */
package com.elrelio.common.ui.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elrelio.common.ui.R
import com.elrelio.common.ui.dialog.base.BaseBottomDialog

/**
 * A null context throws at construction because of the non-null assertion.
 */
class BottomListDialog(context: Context?) : BaseBottomDialog(context!!) {

    private var layoutManager: RecyclerView.LayoutManager? = null
    private var adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null
    private var title: String? = null
    private var height: Int? = null

    override fun height(): Int {
        // Without setHeight, the dimension resource is read in pixels and truncated, e.g. 300.7
        // becomes 300.
        return height ?: context.resources.getDimension(R.dimen.bottom_sheet_dialog_height).toInt()
    }

    override fun getLayoutId(): Int {
        return R.layout.common_ui_layout_bottom_list_dialog
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_dialog_title).text = title
        val rvList = findViewById<RecyclerView>(R.id.rv_dialog_list)
        rvList?.layoutManager = layoutManager
        rvList?.adapter = adapter
    }

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager): BottomListDialog {
        this.layoutManager = layoutManager
        return this
    }

    fun setAdapter(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): BottomListDialog {
        this.adapter = adapter
        return this
    }

    fun setTitle(title: String): BottomListDialog {
        this.title = title
        return this
    }

    /**
     * 高度
     */
    fun setHeight(height: Int): BottomListDialog {
        this.height = height
        return this
    }

    fun build(): BottomListDialog {
        return this
    }
}
