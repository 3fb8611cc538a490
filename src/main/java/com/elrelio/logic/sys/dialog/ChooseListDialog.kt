/*
 * Shows a list in a bottom dialog, with a close text and an optional subtitle. The setters store
 * the title, layout manager and adapter, and each returns the instance so calls can be chained.
 * initView then applies the stored values once to the inflated views.
 */
package com.elrelio.logic.sys.dialog

import android.content.Context
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elrelio.logic.R

class ChooseListDialog(context: Context) : BottomDialogLayer(context) {

    private var title: String? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var adapter: RecyclerView.Adapter<*>? = null


    override fun getLayoutId(): Int = R.layout.layout_choose_list_dialog

    override fun initView() {
        requireView<TextView>(R.id.tv_close_dialog).setOnClickListener {
            dismiss()
        }
        val subTitle = requireView<TextView>(R.id.tv_ware_dialog_sub_title)
        // A null or empty title hides the subtitle; any other text shows it. For example, "" hides
        // it and "A" shows it.
        if (title.isNullOrEmpty()) {
            subTitle.gone()
        } else {
            subTitle.visible()
            subTitle.text = title
        }

        // Both values are assigned even when null. If setLayoutManager or setAdapter was never
        // called, the RecyclerView gets null for that property.
        requireView<RecyclerView>(R.id.rv_dialog_list).apply {
            layoutManager = this@ChooseListDialog.layoutManager
            adapter = this@ChooseListDialog.adapter
        }
    }

    fun setTitle(text: String?): ChooseListDialog {
        this.title = text
        return this
    }

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager): ChooseListDialog {
        this.layoutManager = layoutManager
        return this
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>): ChooseListDialog {
        this.adapter = adapter
        return this
    }

    fun build() = this
}
