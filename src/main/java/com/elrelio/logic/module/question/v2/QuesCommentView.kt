/*
 * Shows a question's comment summary card: a count, then either an empty hint or the first comment
 * and that comment's first reply. Callers bind it through one of two setters, one for each bean
 * shape (CommentItemBean or QuesComment). Both setters run the same steps and store the question
 * id that both click handlers later pass to QuesCommentActivity.start. The reply line is built as
 * color-tagged markup for FlexibleRichTextView. Any exception while binding is logged and
 * swallowed, so a failure midway leaves the card partly updated.
 */
package com.elrelio.logic.module.question.v2

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.elneren.common.ext.gone
import com.elneren.common.ext.lineUpEnd
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadImage
import com.elneren.common.util.imageloader.loadImageCircle
import com.elrelio.common.ui.RoundImageView
import com.elrelio.logic.R
import com.elrelio.logic.module.question.ui.QuesCommentActivity
import com.elrelio.logic.module.question_v2.viewmodel.QuesComment
import com.elrelio.logic.module.question_v2.viewmodel.QuesCommentReply
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.service_lib.api.bean.CommentItemBean
import com.elrelio.service_lib.api.bean.CommentReply

/**
 * 评论视图，点击跳转评论页
 */
class QuesCommentView : FrameLayout {

    /**
     * Id of the question most recently bound by a setter; it is read when a click fires, so a
     * click before any setter opens the comment page with 0.
     */
    private var quesId: Int = 0

    /**
     * Extra callback that runs only after the "more" link opens the comment page; tapping the
     * comment body does not invoke it.
     */
    var onCommentMoreClick: (() -> Unit)? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        // Every findViewById in this class depends on this layout being inflated into the
        // FrameLayout first.
        inflate(context, R.layout.view_que_comment, this)
        findViewById<TextView>(R.id.tv_comment_more).click {
            QuesCommentActivity.start(context, quesId)
            onCommentMoreClick?.invoke()
        }
        // Tapping the comment body opens the same page but skips onCommentMoreClick.
        findViewById<View>(R.id.layout_comment).click {
            QuesCommentActivity.start(context, quesId)
        }
    }

    /**
     * Binds the CommentItemBean shape, whose fields may be null; missing like counts, reply lists,
     * image URLs and nicknames fall back to 0, hidden or empty.
     */
    fun setCommentData(quesId: Int, count: Int, quesCommentItemBean: CommentItemBean?) {
        try {
            this.quesId = quesId
            // Exactly one of the comment block and the empty hint is visible: a count of 0 shows
            // the hint, and any other value, negatives included, shows the block.
            findViewById<View>(R.id.layout_comment).visible(count != 0)
            findViewById<TextView>(R.id.tv_comment_empty).visible(count == 0)
            this.findViewById<TextView>(R.id.tv_comment_count).text = String.format(context.getString(R.string.com_comment_count), count)
            // A null bean skips everything below, so the avatar, text and reply views keep
            // whatever an earlier call bound.
            quesCommentItemBean?.let {
                this.findViewById<ImageView>(R.id.iv_comment_header).loadImageCircle(it.avatar)
                this.findViewById<TextView>(R.id.tv_comment_name).text = it.nickname
                this.findViewById<TextView>(R.id.tv_comment_content).text = it.content
                this.findViewById<TextView>(R.id.tv_comment_like_count).text = (it.likeCount ?: 0).toString()
                this.findViewById<TextView>(R.id.tv_comment_time).text = it.commentTime
                this.findViewById<ImageView>(R.id.iv_comment_like_count).setBackgroundResource(if (it.isLike == true) R.drawable.icon_like_selected else R.drawable.icon_like_no_selected)
                // Only the first reply is shown; a null or empty list hides the whole reply row.
                if (it.replyList.isNullOrEmpty().not()) {
                    val data = it.replyList!!.first()
                    this.findViewById<LinearLayout>(R.id.ll_reply).visible()
                    this.findViewById<FlexibleRichTextView>(R.id.tv_comment_reply).text = formatContent(data)
                    // A null or empty image URL hides the reply picture; otherwise the picture is
                    // shown and loaded.
                    if (data.imgUrl.isNullOrEmpty()) {
                        this.findViewById<RoundImageView>(R.id.iv_comment_reply).gone()
                    } else {
                        this.findViewById<RoundImageView>(R.id.iv_comment_reply).visible()
                        this.findViewById<RoundImageView>(R.id.iv_comment_reply).loadImage(data.imgUrl!!, 5)
                    }
                    this.findViewById<TextView>(R.id.tv_comment_reply_like_count).text = (data.likeCountShow ?: 0).toString()
                    this.findViewById<ImageView>(R.id.iv_comment_reply_like_count).setBackgroundResource(if (data.isLike == true) R.drawable.icon_like_selected else R.drawable.icon_like_no_selected)
                    this.findViewById<TextView>(R.id.tv_comment_reply_time).text = data.replyTimeShow
                } else {
                    this.findViewById<LinearLayout>(R.id.ll_reply).gone()
                }
            }
        } catch (e: Exception) {
            e.printErrorLog()
        }
    }

    /**
     * Same steps as setCommentData for the QuesComment shape; here replyList, imgUrl,
     * likeCountShow and isLike are read without the null fallbacks used there.
     */
    fun setCommentDataV2(quesId: Int, count: Int, quesCommentItemBean: QuesComment?) {
        try {
            this.quesId = quesId
            findViewById<View>(R.id.layout_comment).visible(count != 0)
            findViewById<TextView>(R.id.tv_comment_empty).visible(count == 0)
            this.findViewById<TextView>(R.id.tv_comment_count).text = String.format(context.getString(R.string.com_comment_count), count)
            quesCommentItemBean?.let {
                this.findViewById<ImageView>(R.id.iv_comment_header).loadImageCircle(it.avatar)
                this.findViewById<TextView>(R.id.tv_comment_name).text = it.nickname
                this.findViewById<TextView>(R.id.tv_comment_content).text = it.content
                this.findViewById<TextView>(R.id.tv_comment_like_count).text = (it.likeCount ?: 0).toString()
                this.findViewById<TextView>(R.id.tv_comment_time).text = it.commentTime
                this.findViewById<ImageView>(R.id.iv_comment_like_count).setBackgroundResource(if (it.isLike == true) R.drawable.icon_like_selected else R.drawable.icon_like_no_selected)
                // Only the first reply is shown; an empty list hides the reply row.
                if (it.replyList.isNullOrEmpty().not()) {
                    val data = it.replyList!!.first()
                    this.findViewById<LinearLayout>(R.id.ll_reply).visible()
                    this.findViewById<FlexibleRichTextView>(R.id.tv_comment_reply).text = formatContent(data)
                    // An empty image URL hides the reply picture.
                    if (data.imgUrl.isNotEmpty()) {
                        this.findViewById<RoundImageView>(R.id.iv_comment_reply).visible()
                        this.findViewById<RoundImageView>(R.id.iv_comment_reply).loadImage(data.imgUrl, 5)
                    } else {
                        this.findViewById<RoundImageView>(R.id.iv_comment_reply).gone()
                    }
                    this.findViewById<TextView>(R.id.tv_comment_reply_like_count).text = data.likeCountShow.toString()
                    this.findViewById<ImageView>(R.id.iv_comment_reply_like_count).setBackgroundResource(if (data.isLike) R.drawable.icon_like_selected else R.drawable.icon_like_no_selected)
                    this.findViewById<TextView>(R.id.tv_comment_reply_time).text = data.replyTimeShow
                } else {
                    this.findViewById<LinearLayout>(R.id.ll_reply).gone()
                }
            }
        } catch (e: Exception) {
            e.printErrorLog()
        }
    }

    /**
     * Builds the reply markup: the replier's nickname and a colon wrapped in a color tag, then the
     * content with trailing whitespace trimmed, passed through lineUpEnd, and with soft hyphens
     * (U+00AD) removed. Empty content yields an empty string, which leaves the reply text blank.
     */
    private fun formatContent(reply: QuesCommentReply): String {
        return if (reply.content.isNotEmpty()) {
            "[color=#2066FF]" + reply.nickname + ":[/color]" + reply.content.trimEnd().lineUpEnd().replace("\u00AD", "")
        } else {
            ""
        }
    }

    /**
     * Overload for CommentReply, whose fields may be null: null or empty content yields an empty
     * string, and a null nickname becomes empty text inside the same markup.
     */
    private fun formatContent(reply: CommentReply): String {
        return if (reply.content.isNullOrEmpty()) {
            ""
        } else {
            "[color=#2066FF]" + reply.nickname.orEmpty() + ":[/color]" + reply.content!!.trimEnd().lineUpEnd().replace("\u00AD", "")
        }
    }
}
