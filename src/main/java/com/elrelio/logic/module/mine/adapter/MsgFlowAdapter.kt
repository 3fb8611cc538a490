/*
 * Renders a message feed whose layout depends on each MsgDetail's itemType. Types 3 to 8 use the
 * image card, and 0 to 2 use the fallback layout. Every type shows a time header. Card types also
 * set a title, markdown content, an optional image (types 5 and 6 only) and an enter button. Taps
 * on the content and on the enter button reach the adapter's item-child click listener through
 * addOnClickListener.
 */
package com.elrelio.logic.module.mine.adapter

import android.widget.FrameLayout
import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.dp
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.imageloader.loadImageRoundedCorners
import com.elrelio.logic.R
import com.elrelio.logic.sys.im.MsgDetail
import com.elrelio.logic.sys.utils.getNewChatTime
import com.yydcdut.markdown.MarkdownTextView

class MsgFlowAdapter(data: MutableList<MsgDetail>?) : BaseMultiItemQuickAdapter<MsgDetail, BaseViewHolder>(data) {

    companion object {
        /**
         * Gap, in the same units as MsgDetail.time (seconds, since the value is multiplied by 1000
         * before formatting), that the previous row's time must exceed for this row to show its
         * own time header.
         */
        const val SHOW_TIME_INTERVAL = 60
    }

    init {
        addItemType(3, R.layout.item_msg_flow_image)
        addItemType(4, R.layout.item_msg_flow_image)
        addItemType(5, R.layout.item_msg_flow_image)
        addItemType(6, R.layout.item_msg_flow_image)
        addItemType(7, R.layout.item_msg_flow_image)
        addItemType(8, R.layout.item_msg_flow_image)

        addItemType(1, R.layout.item_msg_flow_unknow)
        addItemType(2, R.layout.item_msg_flow_unknow)
        addItemType(0, R.layout.item_msg_flow_unknow)

    }

    override fun convert(helper: BaseViewHolder, item: MsgDetail) {
        when (item.itemType) {
            0 -> {
                setTime(helper, item)
            }
            1 -> {
                setTime(helper, item)
            }
            2 -> {
                setTime(helper, item)
            }
            3 -> {
                setTime(helper, item)
                setTitle(helper, item)
                setMarkdown(helper, item)
                setImageGone(helper)
                setEnter(helper, item)
            }
            4 -> {
                setTime(helper, item)
                setTitle(helper, item)
                setMarkdown(helper, item)
                setImageGone(helper)
                setEnter(helper, item)
            }

            5 -> {
                setTime(helper, item)
                setTitle(helper, item)
                setMarkdown(helper, item)
                setImage(helper, item)
                setEnter(helper, item)
            }
            6 -> {
                setTime(helper, item)
                setTitle(helper, item)
                setMarkdown(helper, item)
                setImage(helper, item)
                setEnter(helper, item)
            }
            7 -> {
                setTime(helper, item)
                setTitle(helper, item)
                setMarkdown(helper, item)
                setImageGone(helper)
                setEnter(helper, item)
            }
            8 -> {
                setTime(helper, item)
                setTitle(helper, item)
                setMarkdown(helper, item)
                setImageGone(helper)
                setEnter(helper, item)
            }
        }
    }

    private fun setTime(helper: BaseViewHolder, item: MsgDetail) {
        // The first row has no previous item, so getItem returns null and the time header is
        // always shown there.
        val lastItem = getItem(helper.layoutPosition - 1)

        // The header shows when the previous row's time is more than 60 seconds later than this
        // one. For example, 1000 above 900 shows it, but 1000 above 950 does not.
        helper.setGone(R.id.tv_msg_time, lastItem == null || lastItem.time - item.time > SHOW_TIME_INTERVAL)
        helper.setText(R.id.tv_msg_time, (item.time * 1000).getNewChatTime())
    }

    private fun setTitle(helper: BaseViewHolder, item: MsgDetail) {
        helper.setText(R.id.tv_msg_title, item.title)
    }

    private fun setMarkdown(helper: BaseViewHolder, item: MsgDetail) {
        if (item.content.isNullOrEmpty()) {
            helper.setGone(R.id.tv_msg_content, false)
        } else {
            helper.setGone(R.id.tv_msg_content, true)
            // Registers the tap only when there is content; an empty message hides the view and
            // adds no listener.
            helper.addOnClickListener(R.id.tv_msg_content)
            helper.getView<MarkdownTextView>(R.id.tv_msg_content).apply {
                this.linksClickable = true
                // LinkMovementMethod is what makes links inside the rendered text respond to taps.
                this.movementMethod = android.text.method.LinkMovementMethod.getInstance()
                this.text = item.content
            }
        }
    }

    private fun setImageGone(helper: BaseViewHolder) {
        helper.getView<ImageView>(R.id.iv_msg_image).gone()
    }

    private fun setImage(helper: BaseViewHolder, item: MsgDetail) {
        helper.getView<ImageView>(R.id.iv_msg_image).let {
            it.visible()
            it.loadImageRoundedCorners(item.img, 6.dp)
        }
    }

    private fun setEnter(helper: BaseViewHolder, item: MsgDetail) {
        // The click is registered on every bind, but the button is shown only when the message has
        // a URL.
        helper.addOnClickListener(R.id.fl_msg_enter)
        helper.getView<FrameLayout>(R.id.fl_msg_enter).let {
            if (item.url.isNotEmpty()) {
                it.visible()
            } else {
                it.gone()
            }
        }
    }
}
