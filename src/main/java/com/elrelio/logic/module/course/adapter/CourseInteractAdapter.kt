/*
 * Renders course interaction messages as chat-style rows, each with an avatar and a name line, and
 * picks the message body by item type. convert dispatches on itemType. Types 1 and 2 render the
 * content as markdown and type 3 as plain formatted text. Type 5 passes a style model to a
 * LiveMsgStyleView in its own layout. Every type goes through setTime and getNameTxt first, so all
 * rows hide the time label and build the name line the same way.
 */
package com.elrelio.logic.module.course.adapter

import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.getDp
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.imageloader.loadImageCircle
import com.elrelio.logic.R
import com.elrelio.logic.module.course.model.InteractSrtEntity
import com.elrelio.logic.module.fastlive.utils.UserRoleSpan
import com.elrelio.logic.module.fastlive.view.LiveMsgStyleView
import com.elrelio.logic.sys.im.MsgParser
import com.elrelio.logic.sys.im.MsgStyle
import com.yydcdut.markdown.MarkdownTextView

/**
 * Created with no data; the list must be filled through the base adapter before any row appears.
 */
class CourseInteractAdapter : BaseMultiItemQuickAdapter<InteractSrtEntity, BaseViewHolder>(null) {

    /**
     * Types 1, 2 and 3 share the peer text layout, which must hold the avatar, name and content
     * views that convert looks up.
     */
    init {
        addItemType(1, R.layout.item_live_msg_text_peer)
        addItemType(2, R.layout.item_live_msg_text_peer)
        addItemType(3, R.layout.item_live_msg_text_peer)
        // Type 5 uses a layout that holds the style view instead of a text content view.
        addItemType(5, R.layout.item_live_msg_text_new_style)
    }

    override fun convert(helper: BaseViewHolder, item: InteractSrtEntity) {
        when (item.itemType) {
            1 -> {
                setTime(helper, item)
                helper.getView<ImageView>(R.id.iv_msg_header).loadImageCircle(item.avatar)
                helper.setText(
                    R.id.tv_msg_usn,
                    getNameTxt(item)
                )
                setMarkdown(helper, item)
            }


            2 -> {
                setTime(helper, item)
                helper.getView<ImageView>(R.id.iv_msg_header).loadImageCircle(item.avatar)
                helper.setText(
                    R.id.tv_msg_usn,
                    getNameTxt(item)
                )
                setMarkdown(helper, item)
            }


            3 -> {
                setTime(helper, item)
                helper.getView<ImageView>(R.id.iv_msg_header).loadImageCircle(item.avatar)
                helper.setText(
                    R.id.tv_msg_usn,
                    getNameTxt(item)
                )
                setString(helper, item)
            }

            // Type 5 has no text body: LiveMsgStyleView draws the message from the model the item
            // builds, and tv_msg_content_immsg is never touched.
            5 -> {
                setTime(helper, item)
                helper.getView<ImageView>(R.id.iv_msg_header).loadImageCircle(item.avatar)
                helper.setText(
                    R.id.tv_msg_usn,
                    getNameTxt(item)
                )
                helper.getView<LiveMsgStyleView>(R.id.view_msg_style)
                    .setModel(item.fetchMsgStyleModel())
            }
        }
    }

    /**
     * 拿到用户昵称
     */
    private fun getNameTxt(item: InteractSrtEntity): CharSequence {
        // With no role, the name line is just the nickname plus a trailing space, in gray.
        return if (item.roleName.isNullOrEmpty()) {
            SpanUtils().append("${item.nickname} ")
                .setForegroundColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.colorLabelGray
                    )
                )
                .create()
        } else {
            // With a role, the role text becomes a badge drawn by UserRoleSpan (3dp and 1dp sizes,
            // white and role colors) at size 10. A space and the gray nickname at size 12 follow
            // it.
            SpanUtils().append(item.roleName!!)
                .setSpans(
                    UserRoleSpan(
                        3.getDp(),
                        1.getDp(),
                        1.getDp(),
                        ContextCompat.getColor(
                            mContext,
                            R.color.colorWhite
                        ),
                        ContextCompat.getColor(
                            mContext, R.color.liveImUserNameRoleLandscape
                        )
                    )
                )
                .setFontSize(10, true)
                .append(" ")
                .append("${item.nickname} ")
                .setForegroundColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.colorLabelGray
                    )
                )
                .setFontSize(12, true)
                .create()
        }
    }

    private fun setPeerBg(helper: BaseViewHolder, item: InteractSrtEntity) {
        if (item.isOurPeople) {
            helper.setBackgroundRes(R.id.tv_msg_content_immsg, R.drawable.shape_im_msg_admin_bg)
            helper.setTextColor(
                R.id.tv_msg_content_immsg,
                ContextCompat.getColor(mContext, R.color.colorWhite)
            )
        } else {
            helper.setBackgroundRes(R.id.tv_msg_content_immsg, R.drawable.common_ui_dialog_bg)
            helper.setTextColor(
                R.id.tv_msg_content_immsg,
                ContextCompat.getColor(mContext, R.color.colorBlack)
            )
        }
    }

    /**
     * Hides the time label on every row; the item is not read, so no message shows a time.
     */
    private fun setTime(helper: BaseViewHolder, item: InteractSrtEntity) {
        helper.setGone(R.id.tv_msg_time, false)
    }

    /**
     * Links are made clickable and LinkMovementMethod is set so that link spans in the parsed
     * content respond to taps. The content is converted by MsgParser.formatMarkdownString using
     * the LIVE style.
     */
    private fun setMarkdown(helper: BaseViewHolder, item: InteractSrtEntity) {
        (helper.getView<MarkdownTextView>(R.id.tv_msg_content_immsg)).setLinksClickable(true)
        (helper.getView<MarkdownTextView>(R.id.tv_msg_content_immsg)).movementMethod =
            LinkMovementMethod.getInstance()
        helper.getView<MarkdownTextView>(R.id.tv_msg_content_immsg).setText(
            MsgParser.formatMarkdownString(
                item.content,
                MsgStyle.LIVE
            )
        )
    }

    /**
     * Uses the same link setup as setMarkdown, but sends the content through
     * MsgParser.formatString instead of the markdown parser; only type 3 reaches it.
     */
    private fun setString(helper: BaseViewHolder, item: InteractSrtEntity) {
        (helper.getView<MarkdownTextView>(R.id.tv_msg_content_immsg)).setLinksClickable(true)
        (helper.getView<MarkdownTextView>(R.id.tv_msg_content_immsg)).movementMethod =
            LinkMovementMethod.getInstance()
        helper.getView<MarkdownTextView>(R.id.tv_msg_content_immsg)
            .setText(MsgParser.formatString(item.content))
    }
}
