/*
 * Renders the same interaction messages for landscape, where each row is one text view. The
 * sender's nickname, a space and the formatted content are joined into a single spanned string.
 * Types 1 and 2 go through setMarkdown and type 3 through setString. Both color the nickname by
 * whether isOurPeople is set.
 */
package com.elrelio.logic.module.course.adapter

import android.text.method.LinkMovementMethod
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.logic.module.course.model.InteractSrtEntity
import com.elrelio.logic.sys.im.MsgParser
import com.elrelio.logic.sys.im.MsgStyle
import com.yydcdut.markdown.MarkdownTextView

class CourseInteractLandscapeAdapter  : BaseMultiItemQuickAdapter<InteractSrtEntity, BaseViewHolder>(null) {
    /**
     * All four types share one landscape layout, so the only per-type difference is which parser
     * formats the content.
     */
    init {
        addItemType(1, R.layout.item_live_msg_landscape)
        addItemType(2, R.layout.item_live_msg_landscape)
        addItemType(3, R.layout.item_live_msg_landscape)
        addItemType(4, R.layout.item_live_msg_landscape)
    }

    override fun convert(helper: BaseViewHolder, item: InteractSrtEntity) {
        when (item.itemType) {
            1 -> {
                setMarkdown(helper, item)
            }

            2 -> {
                setMarkdown(helper, item)
            }

            3 -> {
                setString(helper, item)
            }

            4 -> {
                setString(helper, item)
            }
        }
    }

    /**
     * Link clicks and LinkMovementMethod are enabled before the text is set, so links in the
     * parsed markdown respond to taps. The color call follows the nickname append, so it tints the
     * name and the content keeps its own spans.
     */
    private fun setMarkdown(helper: BaseViewHolder, item: InteractSrtEntity) {
        (helper.getView<MarkdownTextView>(R.id.tv_msg_content_immsg)).setLinksClickable(true)
        (helper.getView<MarkdownTextView>(R.id.tv_msg_content_immsg)).movementMethod =
            LinkMovementMethod.getInstance()
        // Owner messages use colorImMsgLandscapeOwner and all others colorImMsgLandscapePeer; the
        // two branches differ only in that color.
        if (item.isOurPeople) {
            helper.setText(
                R.id.tv_msg_content_immsg, SpanUtils()
                    .append(item.nickname)
                    .setForegroundColor(color(mContext, R.color.colorImMsgLandscapeOwner))
                    .append(" ")
                    .append(MsgParser.formatMarkdownString(item.content, MsgStyle.LIVE))
                    .create()
            )
        } else {
            helper.setText(
                R.id.tv_msg_content_immsg, SpanUtils()
                    .append(item.nickname)
                    .setForegroundColor(
                        color(
                            mContext,
                            R.color.colorImMsgLandscapePeer
                        )
                    ).append(" ")
                    .append(MsgParser.formatMarkdownString(item.content, MsgStyle.LIVE))
                    .create()
            )
        }
    }

    /**
     * Mirrors setMarkdown but formats the content with MsgParser.formatString instead of the
     * markdown parser, with the same owner and peer coloring of the nickname.
     */
    private fun setString(helper: BaseViewHolder, item: InteractSrtEntity) {
        (helper.getView<MarkdownTextView>(R.id.tv_msg_content_immsg)).setLinksClickable(true)
        (helper.getView<MarkdownTextView>(R.id.tv_msg_content_immsg)).movementMethod =
            LinkMovementMethod.getInstance()
        if (item.isOurPeople) {
            helper.setText(
                R.id.tv_msg_content_immsg, SpanUtils()
                    .append(item.nickname)
                    .setForegroundColor(color(mContext, R.color.colorImMsgLandscapeOwner))
                    .append(" ")
                    .append(MsgParser.formatString(item.content))
                    .create()
            )
        } else {
            helper.setText(
                R.id.tv_msg_content_immsg, SpanUtils()
                    .append(item.nickname)
                    .setForegroundColor(color(mContext, R.color.colorImMsgLandscapePeer))
                    .append(" ")
                    .append(MsgParser.formatString(item.content))
                    .create()
            )
        }
    }
}
