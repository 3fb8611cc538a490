/*
 * Binds paper-store entries, showing each name and marking entries that need payment with the
 * buy-state icon. Clicks on ct_ques_name are reported to the child-click listener.
 */
package com.elrelio.logic.module.question.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.PaperStoreSetting

/**
 * 试卷商城
 */
class QuesSettingPaperStoreAdapter :
    BaseQuickAdapter<PaperStoreSetting, BaseViewHolder>(R.layout.item_ques_setting_paper_store) {
    override fun convert(helper: BaseViewHolder, item: PaperStoreSetting?) {
        if (item == null) return

        helper.itemView.findViewById<TextView>(R.id.ct_ques_name).run {
            this.text = item.name
            // The enabled argument is true only when storeNeedPay is exactly false, so a null
            // value is styled like a paid entry.
            this.setStyle(item.choiceFlag, item.storeNeedPay == false)
        }

        helper.itemView.findViewById<ImageView>(R.id.icon_buy_state).run {
            // The icon shows only for true; false and null both hide it, so a null entry looks not
            // enabled yet has no icon.
            this.visibility = if (item.storeNeedPay == true) View.VISIBLE else View.GONE
        }


        helper.addOnClickListener(R.id.ct_ques_name)
    }
}
