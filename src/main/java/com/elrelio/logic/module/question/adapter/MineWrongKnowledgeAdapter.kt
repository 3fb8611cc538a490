/*
 * Lists knowledge points with their name, error ratio and error count. The ratio is inserted into
 * the com_percent_temp template.
 */
package com.elrelio.logic.module.question.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.Know

class MineWrongKnowledgeAdapter(data:List<Know>?) : BaseQuickAdapter<Know,BaseViewHolder>(R.layout.item_mine_wrong_knowledge,data){

    override fun convert(holder: BaseViewHolder, item: Know?) {
        // A null item binds nothing, so the holder keeps whatever it showed before.
        item?.let {
            holder.setText(R.id.tv_know_name,item.knowSpecialName)
                .setText(R.id.tv_know_percent,String.format(holder.itemView.context.getString(R.string.com_percent_temp), item.errorRatio.toString()))
                .setText(R.id.tv_know_count,item.errorCnt.toString())
        }
    }
}
