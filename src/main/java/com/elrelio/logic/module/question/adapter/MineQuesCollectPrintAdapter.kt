/*
 * Binds one collected question in a selectable list: a 1-based number, the rich-text content, the
 * paper name and the creation time.
 */
package com.elrelio.logic.module.question.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseViewHolder
import com.bridato.flexiblerichtextview.Attachment
import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.MineCollect

class MineQuesCollectPrintAdapter : BaseSelectableAdapter<MineCollect>() {
    override fun bind(helper: BaseViewHolder, item: MineCollect) {
        // The number comes from the adapter position, so position 0 shows "1.".
        helper.setText(R.id.tv_question_title, (helper.adapterPosition + 1).toString() + ".")
        helper.getView<FlexibleRichTextView>(R.id.tv_question_content).setText(item.content)
        helper.setText(R.id.tv_ques_paper_name, item.paperName)
        helper.setText(R.id.tv_ques_date, item.createTimeName) //时间
        helper.getView<FlexibleRichTextView>(R.id.tv_question_content).setOnClickListener(object :
            FlexibleRichTextView.OnViewClickListener {
            override fun onQuoteButtonClick(view: View?, collapsed: Boolean) {}
            // A tap on the rich-text body is passed to the row's performClick, so tapping the
            // content acts like tapping the row. Quote, image and attachment taps do nothing.
            override fun onViewClick() {
                helper.itemView.performClick()
            }

            override fun onImgClick(imageView: ImageView?, imgUrl: String?) {}
            override fun onAttClick(attachment: Attachment?) {}
        })
    }

}
