/*
 * Shows a seek bar holding a question count taken from the num of the first item. Each progress
 * value during a drag is forwarded to onSeekChangeListener. The owner writes the value back with
 * setNum, which does not redraw, while resumeDefault resets the count to 10 and rebinds.
 */
package com.elrelio.logic.module.question.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.SpecialKnowHeadAndFoot
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams

/**
 * 题目设置
 */
class QuesSpecialFootAdapter(
    data: List<SpecialKnowHeadAndFoot>
) : BaseQuickAdapter<SpecialKnowHeadAndFoot, BaseViewHolder>(
    R.layout.view_special_setting_foot, data) {

    var onSeekChangeListener: ((progress: Int) -> Unit)? = null

    fun setSeekChangeListener(listener: ((progress: Int) -> Unit)) {
        this.onSeekChangeListener = listener
    }

    override fun convert(helper: BaseViewHolder, item: SpecialKnowHeadAndFoot) {
        helper.getView<IndicatorSeekBar>(R.id.seek_bar).run {
            // Each bind attaches a new listener that replaces the previous one on a recycled seek
            // bar; a null SeekParams reports 0.
            this.setProgress(item.num.toFloat())
            this.setOnSeekChangeListener(object : OnSeekChangeListener{
                override fun onSeeking(seekParams: SeekParams?) {
                    onSeekChangeListener?.invoke(seekParams?.progress ?: 0)
                }

                override fun onStartTrackingTouch(seekBar: IndicatorSeekBar?) {}
                override fun onStopTrackingTouch(seekBar: IndicatorSeekBar?) {}

            })
        }
    }

    fun setNum(num: Int) {
        data?.apply {
            if (this.isNullOrEmpty()) return
            // Only the first item is updated and nothing is notified, so the bar keeps its current
            // position until the next bind.
            data[0].num = num
        }
    }

    fun resumeDefault() {
        data?.apply {
            if (this.isNullOrEmpty()) return
            // Resets the count to 10 and notifies so convert moves the bar back; empty data
            // returns without change.
            data[0].num = 10
            notifyDataSetChanged()
        }
    }
}
