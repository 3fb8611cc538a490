/*
 * Lists help questions by their text, showing the v_last_space view only below the final row.
 */
package com.elrelio.logic.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.HelpQues

class HelpCommonQuesAdapter(data: MutableList<HelpQues>?) :
    BaseQuickAdapter<HelpQues, BaseViewHolder>(R.layout.item_help_common_ques,data) {
    override fun convert(helper: BaseViewHolder, item: HelpQues?) {
        if (item != null) {
            helper.setText(R.id.tv_ques, item.question)
            val index = helper.absoluteAdapterPosition
            // The position is compared with the last index of data; for example, with five
            // questions the spacer is visible only on index 4, since setGone(true) shows the view.
            helper.setGone(R.id.v_last_space, index == data.lastIndex)
        }
    }
}
