/*
 * Binds chat messages to rows, each a markdown text view holding one styled span of an optional
 * role badge, the sender name and the content. Every row shares one action-mode callback that
 * reports the text-selection menu opening and closing through the onMenuShow and onMenuHide hooks,
 * which callers replace.
 */
package com.elrelio.logic.module.roomkit.view

import android.text.method.LinkMovementMethod
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.getDp
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.logic.module.fastlive.utils.UserRoleSpan
import com.elrelio.logic.sys.im.MsgDetail
import com.yydcdut.markdown.MarkdownTextView

class ICRChatLandAdapter : BaseQuickAdapter<MsgDetail, BaseViewHolder>(
    R.layout.item_icr_chat,
    null
) {
    /**
     * The hooks are read when the callback fires, so reassigning them after rows are bound still
     * takes effect.
     */
    var onMenuShow: () -> Unit = {}
    var onMenuHide: () -> Unit = {}

    private val onActionMode = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            onMenuShow.invoke()
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Returning false from prepare and from item click leaves the system menu unchanged
            // and lets its default items handle taps.
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            onMenuHide.invoke()
        }

    }

    override fun convert(holder: BaseViewHolder, item: MsgDetail?) {
        if (item == null) return

        holder.getView<MarkdownTextView>(R.id.id_chat_markdown).run {
            customSelectionActionModeCallback = onActionMode
            // Text is selectable only for messages with a non-empty role name and a role other
            // than -1, the same test getMsgMD uses for the badge.
            setTextIsSelectable(item.roleName.isNotEmpty() && item.role != -1)
            setMarkdown(this, getMsgMD(item))
        }
    }

    // 支持超链接
    private fun setMarkdown(view: MarkdownTextView, md: CharSequence) {
        // Link clicks plus LinkMovementMethod make URL spans in the text respond to taps.
        view.linksClickable = true
        view.movementMethod = LinkMovementMethod.getInstance()
        view.setText(md)
    }

    private fun getMsgMD(msg: MsgDetail): CharSequence {
        // An empty userName falls back to the TIM sender, so userName "" with sender "u1" gives
        // "u1: ". A null sender concatenates as "null: ".
        val sendName = msg.userName.ifEmpty { msg.timMsg?.sender } + ": "
        // With a role, the role name gets a UserRoleSpan badge at size 11, followed by a space,
        // then the sender name in the landscape role colour, then the plain content.
        return if (msg.roleName.isNotEmpty() && msg.role != -1) {
            SpanUtils().append(msg.roleName)
                .setSpans(
                    UserRoleSpan(
                        3.getDp(), 1.getDp(), 1.getDp(),
                        ContextCompat.getColor(mContext, R.color.colorBlackPure),
                        ContextCompat.getColor(mContext, R.color.liveImUserNameRoleLandscape)
                    )
                )
                .setFontSize(11, true)
                .append(" ")
                .append(sendName)
                .setForegroundColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.liveImUserNameRoleLandscape
                    )
                )
                .append(msg.content)
                .create()
        } else {
            // Without a role there is no badge, and only the sender name is coloured, using the
            // other-user landscape colour.
            SpanUtils()
                .append(sendName)
                .setForegroundColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.liveImUserNameOtherLandscape
                    )
                )
                .append(msg.content)
                .create()
        }
    }

}
