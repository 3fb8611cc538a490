/*
 * Shows each feedback option as a radio button whose text and checked state come from the bean.
 */
package com.elrelio.logic.module.question.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.isNull
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.QuesFeedBackBean

class QuesFeedBackAdapter : BaseQuickAdapter<QuesFeedBackBean, BaseViewHolder>(
    R.layout.item_ques_feed_back_type
) {
    override fun convert(viewHolder: BaseViewHolder, feedBackBean: QuesFeedBackBean?) {
        // A bean that isNull reports as missing leaves the row unbound, which is why the non-null
        // assertion below cannot fail.
        if (feedBackBean.isNull()) return

        // The radio button is registered as a child click target, so the host can update the check
        // flags and refresh the list.
        viewHolder
            .setText(R.id.rb_feed_back, feedBackBean!!.content)
            .setChecked(R.id.rb_feed_back, feedBackBean.check)
            .addOnClickListener(R.id.rb_feed_back)
    }
}
