/*
 * Shows each QuesBank's name in a row and sets the name view's checked state from the bank's
 * checked flag; null items leave the row untouched.
 */
package com.elrelio.logic.module.question.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.QuesBank

class QuesBankAdapter(queBanks: MutableList<QuesBank>?) :
        BaseQuickAdapter<QuesBank, BaseViewHolder>(R.layout.layout_ques_bank_item, queBanks) {

    override fun convert(helper: BaseViewHolder, queBank: QuesBank?) {
        if (null != queBank) {
            helper.apply {
                setText(R.id.tv_bank_name, queBank.name)
                setChecked(R.id.tv_bank_name, queBank.checked)
            }
        }
    }
}
