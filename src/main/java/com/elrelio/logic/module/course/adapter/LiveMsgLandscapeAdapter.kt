/*
 * Binds live-room chat messages for the landscape view. Every itemType inflates the same
 * single-line layout, and the types differ only in the styled text that convert builds. Each
 * message becomes one SpanUtils string: a colored sender name, a colon in the same color, then the
 * content or a fallback label. Name colors tell apart the own side, isOurPeople senders and other
 * peers, and type 0 renders a system notice. Only types 3, 7, 4 and 8 make links in the text
 * clickable.
 */
package com.elrelio.logic.module.course.adapter

import android.text.method.LinkMovementMethod

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.logic.sys.im.MsgDetail
import com.yydcdut.markdown.MarkdownTextView

class LiveMsgLandscapeAdapter(data: MutableList<MsgDetail>?) : BaseMultiItemQuickAdapter<MsgDetail, BaseViewHolder>(data) {

    /**
     * All nine types map to one layout, so a holder can be recycled across types, and convert sets
     * the text for every type it handles.
     */
    init {
        addItemType(3, R.layout.item_live_msg_landscape)
        addItemType(4, R.layout.item_live_msg_landscape)
        addItemType(5, R.layout.item_live_msg_landscape)
        addItemType(6, R.layout.item_live_msg_landscape)
        addItemType(7, R.layout.item_live_msg_landscape)
        addItemType(8, R.layout.item_live_msg_landscape)
        addItemType(1, R.layout.item_live_msg_landscape)
        addItemType(2, R.layout.item_live_msg_landscape)

        addItemType(0, R.layout.item_live_msg_landscape)
    }

    override fun convert(helper: BaseViewHolder, item: MsgDetail?) {
        item?.let {
            when (it.itemType) {
                0 -> {
                    // Adds the notice label in the notice color, then a space, then the content in
                    // white. Each setForegroundColor styles the segment appended just before it.
                    helper.setText(R.id.tv_msg_text,
                        SpanUtils()
                            .append(mContext.getString(R.string.com_notice))
                            .setForegroundColor(ContextCompat.getColor(mContext, R.color.colorImNotice))
                            .append(" ")
                            .append(it.content)
                            .setForegroundColor(ContextCompat.getColor(mContext, R.color.colorWhite))
                            .create())
                }
                3, 7 -> {
                    // Link clicks need both setLinksClickable and LinkMovementMethod on the view,
                    // and both are set before the text.
                    helper.getView<MarkdownTextView>(R.id.tv_msg_text).setLinksClickable(true)
                    helper.getView<MarkdownTextView>(R.id.tv_msg_text).setMovementMethod(LinkMovementMethod.getInstance())
                    // isOurPeople senders get the owner color for the name and colon, and other
                    // senders get the peer color. No color is set on the content here, so it keeps
                    // the view's own text color.
                    if (it.isOurPeople()) {
                        helper.setText(R.id.tv_msg_text,
                            SpanUtils()
                                .append(it.userName)
                                .setForegroundColor(mContext.color(R.color.colorImMsgLandscapeOwner))
                                .append(": ")
                                .setForegroundColor(mContext.color(R.color.colorImMsgLandscapeOwner))
                                .append(it.content)
                                .create())
                    } else {
                        helper.setText(R.id.tv_msg_text,
                            SpanUtils()
                                .append(it.userName)
                                .setForegroundColor(mContext.color(R.color.colorImMsgLandscapePeer))
                                .append(": ")
                                .setForegroundColor(mContext.color(R.color.colorImMsgLandscapePeer))
                                .append(it.content)
                                .create())
                    }
                }
                // Own messages always use the self color, with no isOurPeople check.
                4, 8 -> {
                    helper.getView<MarkdownTextView>(R.id.tv_msg_text).setLinksClickable(true)
                    helper.getView<MarkdownTextView>(R.id.tv_msg_text).setMovementMethod(LinkMovementMethod.getInstance())
                    helper.setText(R.id.tv_msg_text,
                        SpanUtils()
                            .append(it.userName)
                            .setForegroundColor(mContext.color(R.color.colorImMsgLandscapeSelf))
                            .append(": ")
                            .setForegroundColor(mContext.color(R.color.colorImMsgLandscapeSelf))
                            .append(it.content)
                            .create())
                }

                1 -> {
                    // Unlike types 3 and 7, the content here is colored white, and no movement
                    // method is set for links.
                    helper.setText(R.id.tv_msg_text,
                        SpanUtils()
                            .append(it.userName)
                            .setForegroundColor(mContext.color(R.color.colorImMsgLandscapePeer))
                            .append(": ")
                            .setForegroundColor(mContext.color(R.color.colorImMsgLandscapePeer))
                            .append(it.content)
                            .setForegroundColor(mContext.color(R.color.colorWhite))
                            .create())
                }
                2 -> {
                    // Works the same as type 1 but uses the self color for the name and colon.
                    helper.setText(R.id.tv_msg_text,
                        SpanUtils()
                            .append(it.userName)
                            .setForegroundColor(mContext.color(R.color.colorImMsgLandscapeSelf))
                            .append(": ")
                            .setForegroundColor(mContext.color(R.color.colorImMsgLandscapeSelf))
                            .append(it.content)
                            .setForegroundColor(mContext.color(R.color.colorWhite))
                            .create())
                }

                5 -> {
                    // Replaces the content with the unknown-type string, so no part of an
                    // unsupported message body is shown.
                    helper.setText(R.id.tv_msg_text,
                        SpanUtils()
                            .append(it.userName)
                            .setForegroundColor(mContext.color(R.color.colorImMsgLandscapePeer))
                            .append(": ")
                            .setForegroundColor(mContext.color(R.color.colorImMsgLandscapePeer))
                            .append(mContext.getString(R.string.com_unknow_type))
                            .setForegroundColor(mContext.color(R.color.colorWhite))
                            .create())
                }
                6 -> {
                    // Own-side counterpart of type 5, with the self color on the name and colon.
                    helper.setText(R.id.tv_msg_text,
                        SpanUtils()
                            .append(it.userName)
                            .setForegroundColor(mContext.color(R.color.colorImMsgLandscapeSelf))
                            .append(": ")
                            .setForegroundColor(mContext.color(R.color.colorImMsgLandscapeSelf))
                            .append(mContext.getString(R.string.com_unknow_type))
                            .setForegroundColor(mContext.color(R.color.colorWhite))
                            .create())
                }
                else -> {}
            }
        }
    }
}
