/*
 * Shows answer-sheet options as check boxes and keeps at most one of them chosen, recording the
 * choice by its sign in userSign rather than by position. Callers seed the choice with
 * setNewData(userSign, options) and register a callback with doOnClick. Each tap updates userSign,
 * reports the new sign and asks only the affected rows to rebind, where convert reads userSign to
 * set the checked state.
 */
package com.elrelio.logic.module.question.adapter

import android.graphics.Color
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.Option

class ScanOptionAdapter: BaseQuickAdapter<Option, BaseViewHolder>(R.layout.item_scan_answer_sheet_ques_option){

    private var userSign = ""

    private var onItemClick: ((sign: String) -> Unit)? = null

    init {
        setOnItemClickListener { _, _, position ->
            getItem(position)?.sign?.let { sign ->
                when (sign) {
                    // Tapping the option that is already chosen clears the choice, and the
                    // callback receives an empty string.
                    this@ScanOptionAdapter.userSign -> {
                        this@ScanOptionAdapter.userSign = ""
                        refreshIndex(this@ScanOptionAdapter, position)
                        onItemClick?.invoke(this@ScanOptionAdapter.userSign)
                    }
                    else -> {
                        // Looked up before userSign changes; it is -1 when nothing was chosen, and
                        // refreshIndex skips that value.
                        val oldIndex = data.indexOfFirst { it.sign == userSign }
                        userSign = sign
                        onItemClick?.invoke(userSign)
                        refreshIndex(this@ScanOptionAdapter, oldIndex)
                        refreshIndex(this@ScanOptionAdapter, position)
                    }
                }
            }
        }
    }

    private fun refreshIndex(scanOptionAdapter: ScanOptionAdapter, position: Int) {
        if (position >= 0) {
            scanOptionAdapter.notifyItemChanged(position)
        }
    }

    override fun convert(helper: BaseViewHolder, item: Option?) {
        if (item == null) return
        helper.getView<CheckBox>(R.id.cb_option).run {
            text = item.sign
            isChecked = this@ScanOptionAdapter.userSign == item.sign
            setTextColor(if (isChecked) Color.WHITE else Color.parseColor("#A0A0A0"))
        }
    }

    fun setNewData(userSign: String, options: List<Option>) {
        this.userSign = userSign
        setNewData(options)
    }

    fun doOnClick(onItemClick: ((sign: String) -> Unit)) {
        this.onItemClick = onItemClick
    }

    /**
     * The id comes from the sign, so items with equal signs share an id, and a missing item gives
     * 0.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position)?.sign?.hashCode()?.toLong() ?: 0L
    }
}
