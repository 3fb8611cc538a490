/*
 * Binds question-bank labels to checkable text cells whose checked state mirrors item.selected,
 * and forwards taps as child clicks.
 */
package com.elrelio.logic.module.question.adapter

import android.view.View
import android.widget.CheckedTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.getScreenWidth
import com.elneren.common.util.dp2px
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.QuesBankLable

class SettingQuesBankAdapter(datas: MutableList<QuesBankLable>?) :
    BaseQuickAdapter<QuesBankLable, BaseViewHolder>(R.layout.item_ques_setting_package, datas) {


    /**
     * Text width for one column: screen width less 56dp, split three ways, less 28dp. For example,
     * 1080px at 3x density gives (1080 − 168) / 3 − 84 = 220px.
     */
    private fun fetchWidth(): Int {
        //单列文字可用宽度
        return (getScreenWidth(mContext) - dp2px(56f)) / 3 - dp2px(28f)
    }

    override fun convert(helper: BaseViewHolder, item: QuesBankLable?) {
        if (null == item) return
        val view = helper.getView<CheckedTextView>(R.id.tv_pakeage_name)
        // Names that fit within that width are centred, and longer ones are start-aligned.
        if (view.paint.measureText(item.name) < fetchWidth()) {
            view.textAlignment = View.TEXT_ALIGNMENT_CENTER
        } else {
            view.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        }
        view.text = item.name
        helper.setChecked(R.id.tv_pakeage_name, item.selected)
        helper.addOnClickListener(R.id.tv_pakeage_name)
    }
}
