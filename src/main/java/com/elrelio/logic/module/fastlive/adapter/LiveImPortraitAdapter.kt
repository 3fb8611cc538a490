/*
 * Binds chat messages to the rows of a portrait chat list with avatars and timestamps. The init
 * block maps each itemType to a layout, and convert decides per type what to fill: a notice line
 * for type 0, a styled-model view for type 11, a QR image for types 9 and 10, and markdown text in
 * a bubble for the rest. setTime reads the previous item in data, so whether a timestamp shows
 * depends on list order.
 */
package com.elrelio.logic.module.fastlive.adapter

import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.dp
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.imageloader.loadImage
import com.elneren.common.util.imageloader.loadImageCircle
import com.elrelio.logic.R
import com.elrelio.logic.module.fastlive.utils.UserRoleSpan
import com.elrelio.logic.module.fastlive.view.LiveMsgStyleView
import com.elrelio.logic.sys.im.MsgDetail
import com.elrelio.logic.sys.utils.getNewChatTime
import com.yydcdut.markdown.MarkdownTextView

class LiveImPortraitAdapter(
    datas: MutableList<MsgDetail>?,
) : BaseMultiItemQuickAdapter<MsgDetail, BaseViewHolder>(datas) {

    init {
        // Type 0 and type 11 use their own layouts; all the other types share rv_item_im_portrait.
        addItemType(0, R.layout.rv_item_im_notice_portrait)
        // 正常聊天
        addItemType(3, R.layout.rv_item_im_portrait)
        addItemType(4, R.layout.rv_item_im_portrait)
        addItemType(5, R.layout.rv_item_im_portrait)
        addItemType(6, R.layout.rv_item_im_portrait)
        addItemType(7, R.layout.rv_item_im_portrait)
        addItemType(8, R.layout.rv_item_im_portrait)

        // 二维码相关
        addItemType(9, R.layout.rv_item_im_qr_code_portrait)
        addItemType(10, R.layout.rv_item_im_qr_code_portrait)

        // 别人加入房间、退出房间
        addItemType(1, R.layout.rv_item_im_portrait)
        addItemType(2, R.layout.rv_item_im_portrait)

        // 白板的东西
        addItemType(11, R.layout.rv_item_im_portrait_new_style)

    }

    override fun convert(helper: BaseViewHolder, item: MsgDetail) {
        when (item.itemType) {
            0 -> {
                setMarkdown(helper, getNoticeMD(item))
            }
            11 -> {
                // 白板的东西
                setTime(helper, item)
                addClick(helper)
                // Type 11 content is drawn by LiveMsgStyleView from the model that
                // item.fetchMsgStyleModel returns, not from plain text.
                helper.getView<LiveMsgStyleView>(R.id.tv_im_content).setModel(item.fetchMsgStyleModel())
                helper.getView<ImageView>(R.id.iv_header).loadImageCircle(item.header)
                helper.setText(R.id.tv_im_name, getUserName(item))
            }
            9, 10 -> {
                setTime(helper, item)
                // QR rows load the avatar but do not call addClick, so only the QR image is
                // registered for child clicks.
                helper.getView<ImageView>(R.id.iv_header).loadImageCircle(item.header)
                helper.setText(R.id.tv_im_name, getUserName(item))

                val imageView = helper.getView<ImageView>(R.id.iv_qr_code)
                imageView.loadImage(item.img)
                // The image gets the same dark or light bubble background that setMarkdown uses
                // for text rows.
                if (item.isDark) {
                    imageView.setBackgroundResource(R.drawable.shape_trtc_im_msg_dark_bg)
                } else {
                    imageView.setBackgroundResource(R.drawable.shape_trtc_im_msg_bg)
                }

                helper.addOnClickListener(R.id.iv_qr_code)
            }
            1, 2, 3, 4, 5, 6, 7, 8 -> {
                setTime(helper, item)
                addClick(helper)
                helper.getView<ImageView>(R.id.iv_header).loadImageCircle(item.header)
                helper.setText(R.id.tv_im_name, getUserName(item))
                setMarkdown(helper, item)
            }
        }
    }

    private fun setTime(helper: BaseViewHolder, item: MsgDetail) {
        // A timestamp shows only when this item is more than SHOW_TIME_INTERVAL newer than the
        // item above it, and the first row never shows one. For example, with a previous time of
        // 1000, a current time of 1061 gives 61 > 60, so it is shown; a current time of 1060 gives
        // 60, so it is hidden.
        val showTime = if (helper.layoutPosition > 0) {
            (item.time - data[helper.layoutPosition - 1].time) > SHOW_TIME_INTERVAL
        } else {
            false
        }
        // setGone(true) makes the view visible. The text is set even when the view is hidden.
        // item.time is multiplied by 1000 before formatting, so it is treated as seconds.
        helper.setGone(R.id.tv_time, showTime)
        helper.setText(R.id.tv_time, getNewChatTime(item.time * 1000))
    }

    // 系统通知
    private fun getNoticeMD(msgDetail: MsgDetail): SpannableStringBuilder {
        // Unlike the landscape version, no font size is set here; the label and the content differ
        // only in colour.
        return SpanUtils()
            .append(mContext.getString(R.string.com_notice))
            .setForegroundColor(ContextCompat.getColor(mContext, R.color.liveImUserNameNoticePortrait))
            .append(" ")
            .append(msgDetail.content)
            .setForegroundColor(ContextCompat.getColor(mContext, R.color.colorLabelGrayLight))
            .create()
    }

    // 名字
    private fun getUserName(msgDetail: MsgDetail): CharSequence {
        // Returns the name alone, without colon or content. When a role is present, the name is
        // preceded by a UserRoleSpan badge with white text.
        val nameSpannable = if (msgDetail.roleName.isEmpty()) {
            SpanUtils()
                .append(msgDetail.userName)
                .setForegroundColor(ContextCompat.getColor(mContext, R.color.colorLabelGrayLight))
                .create()
        } else {
            SpanUtils()
                .append(msgDetail.roleName)
                .setSpans(
                    UserRoleSpan(
                        radius = 3.dp,
                        paddingV = 1.dp,
                        paddingH = 1.dp,
                        textColor = ContextCompat.getColor(mContext, R.color.colorWhite),
                        bgColor = ContextCompat.getColor(mContext, R.color.liveImUserNameRoleLandscape)
                    )
                ).setFontSize(11, true)
                .append(" ")
                .append(msgDetail.userName)
                .setForegroundColor(ContextCompat.getColor(mContext, R.color.liveImUserNameRoleLandscape))
                .create()
        }
        return nameSpannable
    }

    // 加入的markdown
    private fun setMarkdown(helper: BaseViewHolder, item: MsgDetail) {
        // This overload shows the raw content and chooses the bubble background from isDark.
        val markdownView = helper.getView<MarkdownTextView>(R.id.tv_im_content)
        markdownView.setLinksClickable(true)
        markdownView.movementMethod = LinkMovementMethod.getInstance()
        markdownView.text = item.content

        if (item.isDark) {
            markdownView.setBackgroundResource(R.drawable.shape_trtc_im_msg_dark_bg)
        } else {
            markdownView.setBackgroundResource(R.drawable.shape_trtc_im_msg_bg)
        }
    }


    private fun setMarkdown(helper: BaseViewHolder, md: SpannableStringBuilder) {
        // This overload, used for notices, sets the prepared span and leaves the background
        // unchanged.
        val markdownView = helper.getView<MarkdownTextView>(R.id.tv_im_content)
        markdownView.setLinksClickable(true)
        markdownView.movementMethod = LinkMovementMethod.getInstance()
        markdownView.text = md
    }

    private fun addClick(helper: BaseViewHolder) {
        // Lets the adapter's item child click listener receive taps on the avatar.
        helper.addOnClickListener(R.id.iv_header)
    }


    /**
     * SHOW_TIME_INTERVAL is compared against the difference between two item.time values in
     * setTime, so it is in the same unit as time.
     */
    companion object {
        // 消息展示的时间间隔60S
        const val SHOW_TIME_INTERVAL = 60
    }

}
