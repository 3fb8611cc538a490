/*
 * Binds each exchange record row to its code, date and title, and shows the right arrow only when
 * the record has a non-empty relaUrl, since setGone(id, true) makes the arrow visible and false
 * removes it.
 */
package com.elrelio.logic.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.ExchangeRecordX

class MineExchangeRecordAdapter(data: MutableList<ExchangeRecordX>?) : BaseQuickAdapter<ExchangeRecordX, BaseViewHolder>(R.layout.item_exchange_record, data) {

    override fun convert(helper: BaseViewHolder, item: ExchangeRecordX?) {
        item?.let {
            helper.setText(R.id.tv_exchange_code, it.exchangeCode)
            helper.setText(R.id.tv_exchange_time, it.exchangeDate)
            helper.setText(R.id.tv_exchange_content, it.exchangeTitle)
            helper.setGone(R.id.iv_exchange_arrow_right, it.relaUrl.isNotEmpty())
        }
    }

}
