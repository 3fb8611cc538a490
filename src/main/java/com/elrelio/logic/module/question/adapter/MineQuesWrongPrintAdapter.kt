/*
 * Binds one wrongly answered question in a selectable list: a 1-based number, the rich-text
 * content, the paper name and the creation time.
 */
package com.elrelio.logic.module.question.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseViewHolder
import com.bridato.flexiblerichtextview.Attachment
import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.MineWrong

class MineQuesWrongPrintAdapter : BaseSelectableAdapter<MineWrong>() {

    override fun bind(helper: BaseViewHolder, item: MineWrong) {
        // The position is shifted by one for display, so the third row reads "3.".
        helper.setText(R.id.tv_question_title, (helper.adapterPosition + 1).toString() + ".")
        helper.getView<FlexibleRichTextView>(R.id.tv_question_content).setText(item.content)
        helper.setText(R.id.tv_ques_paper_name, item.paperName)
        helper.setText(R.id.tv_ques_date, item.createTimeName) //时间
        helper.getView<FlexibleRichTextView>(R.id.tv_question_content).setOnClickListener(object :
            FlexibleRichTextView.OnViewClickListener {
            override fun onQuoteButtonClick(view: View?, collapsed: Boolean) {}
            // Passes body taps on to the row view, so the row's own click handling also runs for
            // taps on the content. The other rich-text callbacks are left empty.
            override fun onViewClick() {
                helper.itemView.performClick()
            }

            override fun onImgClick(imageView: ImageView?, imgUrl: String?) {}
            override fun onAttClick(attachment: Attachment?) {}
        })

    }
}
