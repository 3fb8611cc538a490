/*
 * Binds a flat list that mixes top-level comments (type 1) with reply rows (type 2) to two layouts
 * and registers child click targets for likes, delete, reply images and the "more replies" button,
 * so the host reacts through the adapter's child click listener. convert is the single entry
 * point: it switches on the holder's view type, casts the item and hands it to the matching bind
 * method. Both bind methods read the shared data list to decide, from a row's neighbours, whether
 * to draw a divider or split line, so the list order of comment rows and reply rows matters.
 */
package com.elrelio.logic.module.question.adapter

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.gone
import com.elneren.common.ext.humanToIndex
import com.elneren.common.ext.indexToHuman
import com.elneren.common.ext.lineUpEnd
import com.elneren.common.ext.visible
import com.elneren.common.util.imageloader.loadImage
import com.elneren.common.util.imageloader.loadImageCircle
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.CommentItemBean
import com.elrelio.service_lib.api.bean.CommentReply
import kotlinx.android.synthetic.main.item_ques_comment.view.*
import kotlinx.android.synthetic.main.item_ques_comment_reply.view.*

class QuesCommentAdapter :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(
        null
    ) {
    init {
        // 1: comment, 2: reply to a comment
        addItemType(
            1,
            R.layout.item_ques_comment
        )
        addItemType(
            2,
            R.layout.item_ques_comment_reply
        )
    }

    // A null item binds nothing. The cast is chosen by view type, so a type 1 entity that is not a
    // CommentItemBean, or a type 2 entity that is not a CommentReply, throws ClassCastException.
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        item ?: return
        when (helper.itemViewType) {
            1 -> {
                createCommentOneself(item as CommentItemBean, helper).apply {
                    // The like text, like icon and delete button are registered every time a
                    // comment row is bound, so one host child-click handler can tell them apart by
                    // view id.
                    helper.addOnClickListener(
                        R.id.tv_comment_like_count,
                        R.id.iv_comment_like_count,
                        R.id.tv_delete
                    )
                }
            }
            2 -> {
                createCommentReply(item as CommentReply, helper)
            }
        }
    }

    private fun createCommentOneself(bean: CommentItemBean, helper: BaseViewHolder) =
        helper.itemView.apply {
            iv_comment_header.loadImageCircle(bean.avatar)
            tv_comment_name.text = bean.nickname
            tv_comment_content.text = bean.content
            // A null like count is shown as "0".
            tv_comment_like_count.text = (bean.likeCount ?: 0).toString()
            tv_comment_time.text = bean.commentTime

            iv_comment_like_count.setBackgroundResource(
                if (bean.isLike == true) R.drawable.icon_like_selected else R.drawable.icon_like_no_selected
            )
            // The delete button is shown only when the comment is flagged as the user's own.
            tv_delete.visible(bean.itself == true)

            // The divider appears only when this comment is not the last row and has no replies
            // under it; for example, with 5 rows the row at position 4 never shows it, and a
            // comment with a non-empty replyList never does either.
            val showDivider =
                helper.bindingAdapterPosition != data.size - 1 && bean.replyList.isNullOrEmpty()
            divider.visible(showDivider)
        }

    private fun createCommentReply(reply: CommentReply, helper: BaseViewHolder) =
        helper.itemView.apply {
            // formatContent returns the nickname and the text as one markup string, so the reply
            // view must accept the [color] tags.
            tv_comment_reply.setText(formatContent(reply))
            tv_comment_reply_time.text = reply.replyTimeShow
            tv_comment_reply_like_count.text = (reply.likeCountShow ?: 0).toString()
            iv_comment_reply_like_count.setBackgroundResource(
                if (reply.isLike == true) R.drawable.icon_like_selected else R.drawable.icon_like_no_selected
            )
            // An empty or null image URL hides the thumbnail; otherwise the image is loaded with 5
            // as the extra loadImage argument.
            if (reply.imgUrl.isNullOrEmpty()) {
                iv_comment_reply.gone()
            } else {
                iv_comment_reply.visible()
                iv_comment_reply.loadImage(reply.imgUrl, 5)
            }
            // The "more replies" label is filled with moreCount through the string resource's
            // format placeholder, and its visibility is controlled only by showMoreBtn.
            btn_expanded_more_reply.text = String.format(
                mContext.getString(R.string.ques_comment_expanded_more),
                reply.moreCount
            )
            btn_expanded_more_reply.visible(reply.showMoreBtn)
            // isChildLast decides the split line from this row's type and the type of the row at
            // the position indexToHuman gives.
            split_line.visible(isChildLast(helper))

            helper.addOnClickListener(R.id.btn_expanded_more_reply)
            helper.addOnClickListener(R.id.iv_comment_reply)
            helper.addOnClickListener(R.id.tv_comment_reply_like_count)
            helper.addOnClickListener(R.id.iv_comment_reply_like_count)

        }

    // Empty or null content yields an empty string even when a nickname exists. Otherwise the
    // nickname, with null treated as empty, is wrapped in a blue color tag and followed by the
    // content with trailing whitespace trimmed, lineUpEnd applied and every soft hyphen (U+00AD)
    // removed.
    private fun formatContent(reply: CommentReply): String {
        return if (reply.content.isNullOrEmpty()) "" else
            "[color=#2066FF]${reply.nickname ?: ""}:[/color]${reply.content!!.trimEnd()
                .toString().lineUpEnd().replace("\u00ad", "")}"
    }

    private fun isLast(holder: BaseViewHolder) = holder.bindingAdapterPosition == data.size

    // The result is false when this row is not a reply, or when the position from indexToHuman is
    // at or past the end of data; this bounds check keeps the final lookup from indexing out of
    // range. Otherwise it is true only if the row at that position is a comment.
    private fun isChildLast(holder: BaseViewHolder) = if (data[holder.bindingAdapterPosition].itemType != 2) {
        false
    } else if (holder.bindingAdapterPosition.indexToHuman() >= data.size) {
        false
    } else {
        data[holder.bindingAdapterPosition.indexToHuman()].itemType == 1
    }

    private fun isFirstReply(holder: BaseViewHolder, position: Int) =
        if (position.humanToIndex() >= 0 && data[position.humanToIndex()].itemType == 1) {
            true
        } else {
            false
        }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }
}
