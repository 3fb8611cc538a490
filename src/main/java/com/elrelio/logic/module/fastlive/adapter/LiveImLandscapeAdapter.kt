/*
 * Binds chat messages to the rows of a landscape chat list. The init block maps each itemType to a
 * layout, and convert branches on the same itemType: type 0 becomes a notice line, types 9 and 10
 * become a name plus a QR image, and the remaining types become a text row whose look depends on
 * isDark. The private builders assemble styled text with SpanUtils and UserRoleSpan, and
 * setMarkdown puts the result into a MarkdownTextView with clickable links.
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
import com.elrelio.logic.R
import com.elrelio.logic.module.fastlive.utils.UserRoleSpan
import com.elrelio.logic.sys.im.MsgDetail
import com.yydcdut.markdown.MarkdownTextView

class LiveImLandscapeAdapter(
    datas: MutableList<MsgDetail>?,
) : BaseMultiItemQuickAdapter<MsgDetail, BaseViewHolder>(datas) {

    /**
     * Every itemType that convert handles needs a layout registered here. Most types share
     * rv_item_im_landscape, so one recycled view can show different types in turn.
     */
    init {
        addItemType(0, R.layout.rv_item_im_landscape)    // 系统通知

        // 正常聊天
        addItemType(3, R.layout.rv_item_im_landscape)
        addItemType(4, R.layout.rv_item_im_landscape)
        addItemType(5, R.layout.rv_item_im_landscape)
        addItemType(6, R.layout.rv_item_im_landscape)
        addItemType(7, R.layout.rv_item_im_landscape)
        addItemType(8, R.layout.rv_item_im_landscape)

        // 二维码相关
        addItemType(9, R.layout.rv_item_im_qr_code_landscape)
        addItemType(10, R.layout.rv_item_im_qr_code_landscape)

        // 别人加入房间、退出房间
        addItemType(1, R.layout.rv_item_im_landscape)
        addItemType(2, R.layout.rv_item_im_landscape)

        // 白板的东西
        addItemType(11, R.layout.rv_item_im_landscape)

    }

    override fun convert(helper: BaseViewHolder, item: MsgDetail) {
        when (item.itemType) {
            0 -> {
                val markdownView = helper.getView<MarkdownTextView>(R.id.tv_im_content)
                setMarkdown(markdownView, getNoticeMD(item))
            }
            9, 10 -> {
                helper.setText(R.id.tv_im_name, getNameMd(item))
                val imageView = helper.getView<ImageView>(R.id.iv_qr_code)
                imageView.loadImage(item.img)
                // Registers iv_qr_code with the adapter's item child click listener, which is how
                // the host learns that the QR image was tapped.
                helper.addOnClickListener(R.id.iv_qr_code)
            }
            1, 2, 3, 4, 5, 6, 7, 8, 11 -> {
                val markdownView = helper.getView<MarkdownTextView>(R.id.tv_im_content)
                // Both branches below set visibility, background and padding, so a recycled row
                // never keeps the other style. With BaseViewHolder.setGone, true means visible.
                // Dark rows show the name above a dark bubble with 6dp padding. Light rows hide
                // the name and put name and text together in one span with no padding.
                val isDark = item.isDark
                if (isDark) {
                    helper.setGone(R.id.tv_im_name, true)
                    helper.setBackgroundRes(R.id.tv_im_content, R.drawable.shape_trtc_im_msg_dark_landscape_bg)
                    helper.setText(R.id.tv_im_name, getNameMd(item))
                    setMarkdown(markdownView, item.content)
                    markdownView.setPadding(6.dp, 6.dp, 6.dp, 6.dp)
                }

                if (!isDark) {
                    helper.setGone(R.id.tv_im_name, false)
                    helper.setBackgroundRes(R.id.tv_im_content, R.color.colorTranslucent)
                    setMarkdown(markdownView, getMsgMD(item))
                    markdownView.setPadding(0.dp, 0.dp, 0.dp, 0.dp)
                }
            }
        }
    }

    // 系统通知
    private fun getNoticeMD(msgDetail: MsgDetail): SpannableStringBuilder {
        // Builds the localized notice label, a space, then the content, each with its own colour
        // and a font size of 12.
        return SpanUtils()
            .append(mContext.getString(R.string.com_notice))
            .setForegroundColor(ContextCompat.getColor(mContext, R.color.liveImUserNameNoticeLandscape))
            .setFontSize(12, true)
            .append(" ")
            .append(msgDetail.content)
            .setForegroundColor(ContextCompat.getColor(mContext, R.color.colorWhite))
            .setFontSize(12, true)
            .create()
    }

    // 名字
    private fun getNameMd(msgDetail: MsgDetail): CharSequence {
        // Without a role the result is name and colon: for example, userName Tom gives "Tom: ".
        // This text fills tv_im_name for QR rows and for dark rows.
        val nameSpannable = if (msgDetail.roleName.isEmpty()) {
            SpanUtils()
                .append("${msgDetail.userName}: ")
                .setForegroundColor(ContextCompat.getColor(mContext, R.color.liveImUserNameOtherLandscape))
                .create()
        } else {
            // With a role the result is a UserRoleSpan badge, a space, and "name: " in the role
            // colour, with no content appended.
            SpanUtils()
                .append(msgDetail.roleName)
                .setSpans(
                    UserRoleSpan(
                        radius = 3.dp,
                        paddingV = 1.dp,
                        paddingH = 1.dp,
                        textColor = ContextCompat.getColor(mContext, R.color.colorBlackPure),
                        bgColor = ContextCompat.getColor(mContext, R.color.liveImUserNameRoleLandscape)
                    )
                ).setFontSize(11, true)
                .append(" ")
                .append("${msgDetail.userName}: ")
                .setForegroundColor(ContextCompat.getColor(mContext, R.color.liveImUserNameRoleLandscape))
                .create()
        }
        return nameSpannable
    }

    // 正常消息
    private fun getMsgMD(msgDetail: MsgDetail): CharSequence {
        // Follows the same layout as getNameMd, but the content follows the name in both branches,
        // so light rows show the whole message as one piece of text.
        val msgMD = if (msgDetail.roleName.isEmpty()) {
            SpanUtils()
                .append("${msgDetail.userName}: ")
                .setForegroundColor(ContextCompat.getColor(mContext, R.color.liveImUserNameOtherLandscape))
                .append(msgDetail.content)
                .create()
        } else {
            SpanUtils()
                .append(msgDetail.roleName)
                .setSpans(
                    UserRoleSpan(
                        radius = 3.dp,
                        paddingV = 1.dp,
                        paddingH = 1.dp,
                        textColor = ContextCompat.getColor(mContext, R.color.colorBlackPure),
                        bgColor = ContextCompat.getColor(mContext, R.color.liveImUserNameRoleLandscape)
                    )
                ).setFontSize(11, true)
                .append(" ")
                .append("${msgDetail.userName}: ")
                .setForegroundColor(ContextCompat.getColor(mContext, R.color.liveImUserNameRoleLandscape))
                .append(msgDetail.content)
                .create()
        }
        return msgMD
    }

    // 加入的markdown
    private fun setMarkdown(markdownView: MarkdownTextView, md: CharSequence) {
        // Links must be clickable and LinkMovementMethod must be set, or link spans in the text
        // would not react to taps.
        markdownView.setLinksClickable(true)
        markdownView.movementMethod = LinkMovementMethod.getInstance()
        markdownView.text = md
    }

}
