/*
 * Draws one row per PaperStore with its name, marking the checked store by text color and a check
 * mark.
 */
package com.elrelio.logic.module.question.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.PaperStore

class PaperStoreAdapter(paperStores: MutableList<PaperStore>?) :
        BaseQuickAdapter<PaperStore, BaseViewHolder>(R.layout.item_paper_store_list, paperStores) {

    override fun convert(helper: BaseViewHolder, paperStore: PaperStore?) {
        helper.run {
            if (null != paperStore) {
                setText(R.id.tv_store_name, paperStore.name)
                // A checked value of null or false counts as unchecked and gives the primary text
                // color.
                setTextColor(R.id.tv_store_name, ContextCompat.getColor(
                        if (paperStore.checked == true) mContext else mContext,
                        if (paperStore.checked == true) R.color.mba_theme_normal_color else R.color.mba_primary_text_color))
                // The check box is shown only when checked is exactly true.
                setVisible(R.id.cb_store_check, paperStore.checked == true)
            }
        }
    }
}
