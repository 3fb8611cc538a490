/*
 * Renders chat messages for the landscape player, choosing a layout by each entity's itemType.
 * Type 4 uses the QR-code layout and only hides one view. Types 1, 2, 3 and 5 are built into a
 * styled span: an optional role badge, a coloured nickname, then the content run through
 * MsgParser's markdown formatting. That span is placed in a MarkdownTextView whose links respond
 * to taps. The view-holder overrides only log and then defer to the base adapter.
 */
package com.elrelio.logic.module.player.adapter

import android.text.method.LinkMovementMethod
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.dp
import com.elneren.common.util.logD
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.logic.module.course.model.InteractSrtEntity
import com.elrelio.logic.module.fastlive.utils.UserRoleSpan
import com.elrelio.logic.sys.im.MsgParser
import com.elrelio.logic.sys.im.MsgStyle
import com.yydcdut.markdown.MarkdownTextView

class VodImAdapter : BaseMultiItemQuickAdapter<InteractSrtEntity, BaseViewHolder>(null) {

    init {
        // Four item types share the plain text layout, and type 4 alone gets the QR-code layout.
        addItemType(InteractSrtEntity.ITEM_TYPE_MD, R.layout.rv_item_im_landscape)
        addItemType(InteractSrtEntity.ITEM_TYPE_TEXT, R.layout.rv_item_im_landscape)
        addItemType(InteractSrtEntity.ITEM_TYPE_UNKNOWN, R.layout.rv_item_im_landscape)
        addItemType(InteractSrtEntity.ITEM_TYPE_QRCODE, R.layout.rv_item_im_qr_code_landscape)
        addItemType(InteractSrtEntity.ITEM_TYPE_TEXT_STYLE, R.layout.rv_item_im_landscape)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        logD("onCreateViewHolder  ")
        return super.onCreateViewHolder(parent, viewType)
    }

    /**
     * The log runs after the base bind, so it follows convert for the same position.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        logD("onBindViewHolder  ")

    }

    override fun convert(helper: BaseViewHolder, item: InteractSrtEntity) {
        when (item.itemType) {
            InteractSrtEntity.ITEM_TYPE_TEXT, InteractSrtEntity.ITEM_TYPE_MD, InteractSrtEntity.ITEM_TYPE_UNKNOWN, InteractSrtEntity.ITEM_TYPE_TEXT_STYLE -> {
                // The view is set visible on every text bind and gone on every type 4 bind, so no
                // row relies on the state from an earlier bind.
                helper.setGone(R.id.tv_im_name, false)
                setMarkdown(helper, getMsgMD(item))
            }
            InteractSrtEntity.ITEM_TYPE_QRCODE -> {
                helper.setGone(R.id.tv_im_name, true)
            }

        }
    }


    /**
     * Two shapes are built. With no role, the nickname and a trailing space take the "other"
     * colour, followed by the formatted content. With a role, the role text is drawn through
     * UserRoleSpan at 11dp, then come a space and the nickname in the role colour. In both shapes,
     * text sizes are given in dp, because the second argument to setFontSize is true.
     */
    private fun getMsgMD(msgDetail: InteractSrtEntity): CharSequence {
        return if (msgDetail.roleName.isNullOrEmpty()) {
            SpanUtils()
                .append(msgDetail.nickname + " ")
                .setForegroundColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.liveImUserNameOtherLandscape
                    )
                )
                .append(
                    MsgParser.formatMarkdownString(
                        msgDetail.content,
                        MsgStyle.LIVE
                    )
                )
                .setFontSize(12, true).create()
        } else {
            // The non-null assertion depends on the isNullOrEmpty check above, which routes null
            // and empty roles to the first branch.
            SpanUtils()
                .append(msgDetail.roleName!!)
                .setSpans(
                    UserRoleSpan(
                        3.dp, 1.dp, 1.dp, ContextCompat.getColor(mContext, R.color.colorBlackPure),
                        ContextCompat.getColor(mContext, R.color.liveImUserNameRoleLandscape)
                    )
                )
                .setFontSize(11, true)
                .append(" ")
                .append(msgDetail.nickname + " ")
                .setForegroundColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.liveImUserNameRoleLandscape
                    )
                )
                .setFontSize(12, true)
                .append(
                    MsgParser.formatMarkdownString(
                        msgDetail.content,
                        MsgStyle.LIVE
                    )
                )
                .setFontSize(12, true).create()
        }
    }

    private fun setMarkdown(helper: BaseViewHolder, md: CharSequence) {
        val itemIm = helper.getView<MarkdownTextView>(R.id.tv_im_content)
        itemIm.setLinksClickable(true)
        // Without LinkMovementMethod, taps on link spans in the text are not dispatched, even with
        // links set clickable.
        itemIm.movementMethod = LinkMovementMethod.getInstance()
        itemIm.text = md
    }
}
