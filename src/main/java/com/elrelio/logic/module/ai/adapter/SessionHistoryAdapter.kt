/*
 * Binds one session-history row per AISessionHistory, showing either a school-choice card or a
 * question preview. The date header, count text and record-count view are set for every row. The
 * record-count view's flag depends on whether the row is the last item in data. Clicks on the
 * preview's rich text are reported through onFlexibleRichTextClick with the row's position.
 */
package com.elrelio.logic.module.ai.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bridato.flexiblerichtextview.Attachment
import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.mdoel.AISessionHistory

class SessionHistoryAdapter :
    BaseQuickAdapter<AISessionHistory, BaseViewHolder>(R.layout.item_session_history) {
    /**
     * Defaults to a no-op, so clicks go nowhere until a caller assigns it.
     */
    var onFlexibleRichTextClick: (index: Int) -> Unit = {}
    override fun convert(viewHolder: BaseViewHolder, item: AISessionHistory?) {
        // A null item binds nothing and leaves the views as an earlier row set them.
        item?.also { his ->
            viewHolder.setGone(R.id.layout_date, his.showDate)
            viewHolder.setText(R.id.tv_date, his.date)
            viewHolder.setText(R.id.tv_ques_count, "${his.quesCount}条")
            viewHolder.setGone(R.id.tv_record_count, viewHolder.bindingAdapterPosition == data.size - 1)

            if (item.isChoiceSchool) {
                viewHolder.setGone(R.id.cl_choice_school, true)
                viewHolder.setGone(R.id.iv_answer_image, false)
                viewHolder.setGone(R.id.tv_answer_question, false)


                viewHolder.setGone(R.id.iv_choice_school_state, true)
                viewHolder.setText(R.id.tv_choice_school_title, item.title)
                // The label and subtitle views are toggled on whether their text is empty, so an
                // empty value gets the opposite flag from a filled one.
                viewHolder.setGone(R.id.tv_school_level_name, item.label.isNotEmpty())
                viewHolder.setGone(R.id.tv_simultaneous_estimation, item.subtitle.isNotEmpty())
                viewHolder.setText(R.id.tv_simultaneous_estimation, item.subtitle)
                viewHolder.setText(R.id.tv_school_level_name, item.label)

                // State codes 0, 1, 2 and 4 each pick an icon. Any other value, such as 3, falls
                // to else and sets the icon view's flag to false instead.
                when (item.state) {
                    0 -> viewHolder.setImageResource(
                        R.id.iv_choice_school_state,
                        R.drawable.iv_choice_school_entering
                    )

                    1 -> viewHolder.setImageResource(
                        R.id.iv_choice_school_state,
                        R.drawable.iv_choice_school_state_already_entered
                    )

                    2 -> viewHolder.setImageResource(
                        R.id.iv_choice_school_state,
                        R.drawable.iv_choice_school_state_matching
                    )

                    4 -> viewHolder.setImageResource(
                        R.id.iv_choice_school_state,
                        R.drawable.iv_choice_school_state_failure
                    )

                    else -> viewHolder.setGone(R.id.iv_choice_school_state, false)
                }
            } else {
                viewHolder.setGone(R.id.cl_choice_school, false)
                viewHolder.setGone(R.id.iv_answer_image, item.showImage)
                // The image and rich-text views get opposite flags, so only one of them shows for
                // a given showImage.
                viewHolder.setGone(R.id.tv_answer_question, !item.showImage)

                loadImage(viewHolder.getView(R.id.iv_answer_image), item.imageUrl)
                val flexibleRichTextView = viewHolder.getView<FlexibleRichTextView>(R.id.tv_answer_question)
                // A new listener replaces the old one on every bind. It reads
                // bindingAdapterPosition at click time, so the index it reports follows the row's
                // current position. Attachment and quote clicks are ignored.
                flexibleRichTextView.setOnClickListener(object :FlexibleRichTextView.OnViewClickListener{
                    override fun onViewClick() {
                        onFlexibleRichTextClick(viewHolder.bindingAdapterPosition)
                    }
                    override fun onImgClick(imageView: ImageView?, url: String?) {
                        onFlexibleRichTextClick(viewHolder.bindingAdapterPosition)
                    }

                    override fun onAttClick(attachment: Attachment?) {
                    }

                    override fun onQuoteButtonClick(view: View?, collapsed: Boolean) {
                    }

                })
                flexibleRichTextView.setText(item.title)
            }
        }
    }
}
