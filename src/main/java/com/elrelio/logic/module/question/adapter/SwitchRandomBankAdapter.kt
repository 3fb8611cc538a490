/*
 * Lists random-practice papers, each showing its name, an optional description, a marker for the
 * paper in use, three count labels, and a ring chart fed with the right, wrong and not-done
 * counts. setLabel builds each label as a two-line span, and the ring thickness comes from a
 * dimension resolved once.
 */
package com.elrelio.logic.module.question.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elneren.common.ext.dimen
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.logic.sys.widget.RingChartView
import com.elrelio.service_lib.api.bean.RandomPractice

class SwitchRandomBankAdapter :
    BaseQuickAdapter<RandomPractice, BaseViewHolder>(R.layout.item_switch_random_bank) {

    /**
     * Resolved lazily on first use and then cached; NONE mode does no synchronisation.
     */
    private val ringWidth: Int by lazy(LazyThreadSafetyMode.NONE) { mContext.dimen(R.dimen.dp_9).toInt() }

    override fun convert(helper: BaseViewHolder, item: RandomPractice) {
        helper.setVisible(R.id.iv_curr_practice, item.userPractice)
        helper.setText(R.id.tv_bank_name, item.paperName)
        helper.setText(R.id.tv_bank_desc, item.paperDesc)
        // The description is hidden when it is empty.
        helper.setGone(R.id.tv_bank_desc, item.paperDesc.isNotEmpty())

        setLabel(
            helper.getView(R.id.tv_right_label),
            R.string.com_ques_right, item.rightCnt, R.color.colorTheme
        )
        setLabel(
            helper.getView(R.id.tv_wrong_label),
            R.string.com_ques_wrong, item.errorCnt, R.color.colorErrorQues
        )
        setLabel(
            helper.getView(R.id.tv_not_do_label),
            R.string.com_ques_not_do, item.notCnt, R.color.colorTextGrayLight
        )
        helper.getView<RingChartView>(R.id.v_progress).apply {
            // Called on every bind because holders are recycled between papers.
            clearRings()
            setGapWidth(0f)
            addRings(
                RingChartView.RingBean(item.rightCnt, ringWidth, Color.parseColor("#FF2E70FF")),
                RingChartView.RingBean(item.errorCnt, ringWidth, Color.parseColor("#FFF74F4F")),
                RingChartView.RingBean(item.notCnt, ringWidth, Color.parseColor("#FFF5F5F5")),
            )
        }
    }

    private fun setLabel(textView: TextView, labelRes: Int, count: Int, colorRes: Int) {
        // The upper line is the count, coloured by colorRes, in the Oswald asset font at
        // textSizeLarge. The lower line is the label text in colorTextGray, default typeface, at
        // textSizeSmall. The typeface is loaded from assets on every call.
        textView.text = SpanUtils().append(count.toString())
            .setForegroundColor(mContext.color(colorRes))
            .setTypeface(
                Typeface.createFromAsset(
                    mContext.assets,
                    "font/Oswald-Regular.ttf"
                )
            )
            .setFontSize(mContext.resources.getDimensionPixelSize(R.dimen.textSizeLarge))
            .append("\n")
            .append(mContext.getString(labelRes))
            .setForegroundColor(mContext.color(R.color.colorTextGray))
            .setTypeface(Typeface.DEFAULT)
            .setFontSize(mContext.resources.getDimensionPixelSize(R.dimen.textSizeSmall))
            .create()
    }
}
