/*
 * Shows special packages as checkable cells that reflect each item's selected flag and report
 * clicks on tv_pakeage_name. A name is aligned according to whether its measured text fits an
 * estimated cell width.
 */
package com.elrelio.logic.module.question.adapter

import android.view.View
import android.widget.CheckedTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.getScreenWidth
import com.elneren.common.util.dp2px
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.SpecialPakeage

class QuesSettingPakeageAdapter(datas: List<SpecialPakeage>) :
    BaseQuickAdapter<SpecialPakeage, BaseViewHolder>(R.layout.item_ques_setting_package, datas) {

    /**
     * 获取宽度
     */
    private fun fetchWidth(): Int {
        // Estimates one of three grid cells as screen width minus 56dp, split in three, minus
        // 28dp. Example at 1080px width and density 3: (1080 - 168) / 3 - 84 = 220px.
        return (mContext.getScreenWidth() - 56f.dp2px()) / 3 - 28f.dp2px()
    }

    override fun convert(helper: BaseViewHolder, item: SpecialPakeage?) {
        if (item == null) return

        helper.getView<CheckedTextView>(R.id.tv_pakeage_name).run {
            // Names narrower than that width are centred; longer names are aligned to the text
            // start.
            if (paint.measureText(item.name) < fetchWidth()) {
                textAlignment = View.TEXT_ALIGNMENT_CENTER
            } else {
                textAlignment =
                    View.TEXT_ALIGNMENT_TEXT_START
            }
            text = item.name
        }
        helper.setChecked(R.id.tv_pakeage_name, item.selected)
        helper.addOnClickListener(R.id.tv_pakeage_name)
    }
}
