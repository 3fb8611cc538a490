/*
 * Binds portrait live-room chat messages to rows, choosing a layout from each MsgDetail's
 * itemType. Type 0 is a system notice, types 1, 3 and 7 are peer text, types 2, 4 and 8 are own
 * text, and types 5 and 6 are unknown peer and own messages. convert switches on the type and
 * combines small helpers: setPeerBg styles peer bubbles, setTime checks the previous entry in data
 * for the timestamp, setMarkdown fills the text, and addClick exposes avatar taps.
 */
package com.elrelio.logic.module.course.adapter

import android.text.method.LinkMovementMethod
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.imageloader.loadImageCircle
import com.elrelio.logic.R
import com.elrelio.logic.sys.im.MsgDetail
import com.elrelio.logic.sys.utils.getNewChatTime
import com.yydcdut.markdown.MarkdownTextView

class LiveMsgAdapter(data: MutableList<MsgDetail>?) : BaseMultiItemQuickAdapter<MsgDetail, BaseViewHolder>(data) {
    companion object {
        /**
         * Gap in seconds above which setTime shows a row's timestamp. Item times are compared in
         * seconds and are only multiplied by 1000 for formatting.
         */
        const val SHOW_TIME_INTERVAL = 60 //s
    }

    init {
        addItemType(3, R.layout.item_live_msg_text_peer)
        addItemType(4, R.layout.item_live_msg_text_self)
        addItemType(5, R.layout.item_live_msg_unknow_peer)
        addItemType(6, R.layout.item_live_msg_unknow_self)
        addItemType(7, R.layout.item_live_msg_text_peer)
        addItemType(8, R.layout.item_live_msg_text_self)
        addItemType(1, R.layout.item_live_msg_text_peer)
        addItemType(2, R.layout.item_live_msg_text_self)

        addItemType(0, R.layout.item_live_msg_sys_text)
    }

    override fun convert(helper: BaseViewHolder, item: MsgDetail?) {
        item?.let {
            when (it.itemType) {
                0 -> {
                    // Builds the notice label in the notice color, then a space, then the content
                    // in light gray. Each setForegroundColor styles the segment appended just
                    // before it.
                    helper.setText(R.id.tv_msg_text, SpanUtils()
                        .append(mContext.getString(R.string.com_notice))
                        .setForegroundColor(ContextCompat.getColor(mContext, R.color.colorImNotice))
                        .append(" ")
                        .append(it.content)
                        .setForegroundColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorLabelGrayLight
                            )
                        )
                        .create())
                }
                // For peer text, the bubble style follows isOurPeople, the avatar is clickable,
                // and the sender's name is shown above the text.
                3, 7 -> {
                    setPeerBg(helper, it)
                    setTime(helper, it)
                    addClick(helper)
                    helper.getView<ImageView>(R.id.iv_msg_header)
                        .loadImageCircle(it.header)
                    helper.setText(R.id.tv_msg_usn, it.userName)
                    setMarkdown(helper, it)
                }
                // Own messages skip the peer styling, the avatar click and the user name, so only
                // the time, text and avatar are bound.
                4, 8 -> {
                    setTime(helper, it)
                    setMarkdown(helper, it)
                    helper.getView<ImageView>(R.id.iv_msg_header)
                        .loadImageCircle(it.header)
                }

                1 -> {
                    setPeerBg(helper, it)
                    setTime(helper, it)
                    addClick(helper)
                    helper.getView<ImageView>(R.id.iv_msg_header)
                        .loadImageCircle(it.header)
                    helper.setText(R.id.tv_msg_usn, it.userName)
                    setMarkdown(helper, it)
                }
                2 -> {
                    setTime(helper, it)
                    helper.getView<ImageView>(R.id.iv_msg_header)
                        .loadImageCircle(it.header)
                    setMarkdown(helper, it)
                }

                // Handles an unknown peer message with the same header, name and click handling as
                // peer text, but sets no text from content.
                5 -> {
                    setPeerBg(helper, it)
                    setTime(helper, it)
                    addClick(helper)
                    helper.getView<ImageView>(R.id.iv_msg_header)
                        .loadImageCircle(it.header)
                    helper.setText(R.id.tv_msg_usn, it.userName)
                }
                6 -> {
                    setTime(helper, it)
                    helper.getView<ImageView>(R.id.iv_msg_header)
                        .loadImageCircle(it.header)
                }
                else -> {}
            }
        }
    }

    private fun setPeerBg(helper: BaseViewHolder, item: MsgDetail) {
        // Both branches set the background and the text color, so a recycled holder never keeps
        // the style from a previous binding.
        if (item.isOurPeople()) {
            helper.setBackgroundRes(R.id.tv_msg_text, R.drawable.shape_im_msg_admin_bg)
            helper.setTextColor(
                R.id.tv_msg_text,
                ContextCompat.getColor(mContext, R.color.colorWhite)
            )
        } else {
            helper.setBackgroundRes(R.id.tv_msg_text, R.drawable.common_ui_dialog_bg)
            helper.setTextColor(
                R.id.tv_msg_text,
                ContextCompat.getColor(mContext, R.color.colorBlack)
            )
        }
    }

    private fun setTime(helper: BaseViewHolder, item: MsgDetail) {
        // The first row never shows a time. Otherwise, if the previous item is at 100 and this one
        // is at 161, the gap of 61 exceeds 60 and the label shows; at 160 it stays hidden.
        val showTime = if (helper.layoutPosition > 0) {
            (item.time - data[helper.layoutPosition - 1].time) > SHOW_TIME_INTERVAL
        } else {
            false
        }
        // setGone shows the view when the flag is true and removes it when the flag is false.
        helper.setGone(R.id.tv_msg_time, showTime)
        helper.setText(R.id.tv_msg_time, getNewChatTime(item.time * 1000))
    }

    private fun setMarkdown(helper: BaseViewHolder, item: MsgDetail) {
        // Enabling link clicks together with LinkMovementMethod lets link spans in the text
        // respond to taps. The content is then set as given.
        helper.getView<MarkdownTextView>(R.id.tv_msg_text)
            .setLinksClickable(true)
        helper.getView<MarkdownTextView>(R.id.tv_msg_text)
            .setMovementMethod(LinkMovementMethod.getInstance())
        helper.getView<MarkdownTextView>(R.id.tv_msg_text)
            .setText(item.content)
    }

    private fun addClick(helper: BaseViewHolder) {
        // Registers the avatar as a child click target, so taps on it go to the adapter's
        // item-child click listener.
        helper.addOnClickListener(R.id.iv_msg_header)
    }
}
