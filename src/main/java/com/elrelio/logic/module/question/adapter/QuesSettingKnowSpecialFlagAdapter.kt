/*
 * Binds KnowSpecialFlag items to item_ques_setting rows. Each row shows the name and passes
 * choiceFlag to setStyle with no enabled argument, and clicks on ct_ques_name are reported to the
 * child-click listener.
 */
package com.elrelio.logic.module.question.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.KnowSpecialFlag

class QuesSettingKnowSpecialFlagAdapter : BaseQuickAdapter<KnowSpecialFlag,
        BaseViewHolder>(R.layout.item_ques_setting)
{
    override fun convert(helper: BaseViewHolder, item: KnowSpecialFlag?) {
        if (item == null) return

        helper.itemView.findViewById<TextView>(R.id.ct_ques_name).run {
            this.text = item.name
            setStyle(item.choiceFlag)
        }
        helper.addOnClickListener(R.id.ct_ques_name)
    }
}
