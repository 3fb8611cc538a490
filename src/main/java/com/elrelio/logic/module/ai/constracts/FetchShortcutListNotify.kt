/*
 * View action that passes a message, its fetched shortcut list and the fromHistory flag to
 * MainSessionView.showShortcutFor.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.logic.module.ai.mdoel.AISessionMsg
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.ShortcutType

internal class FetchShortcutListNotify(
    private val msg: AISessionMsg,
    private val resp: ComResp<List<ShortcutType>>,
    private val fromHistory: Boolean
) : (MainSessionView) -> Unit {

    override fun invoke(viewNotify: MainSessionView) {
        viewNotify.showShortcutFor(
            msg = this.msg,
            list = resp.data!!,
            fromHistory = this.fromHistory
        )
    }
}
