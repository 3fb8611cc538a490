/*
 * Shows a bottom dialog with close and buy buttons. Both buttons dismiss it, and buy then opens
 * PlusCenterActivity through the ctx given to the constructor. Handlers are wired in initView on
 * the inflated dialog_buy_ai_plus layout.
 */
package com.elrelio.logic.module.ai.dialog

import android.content.Context
import android.widget.ImageView
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.sys.dialog.BottomDialogLayer

class BuyAiPlusDialog(private val ctx: Context) : BottomDialogLayer(ctx) {
    override fun getLayoutId() = R.layout.dialog_buy_ai_plus

    override fun initView() {
        // If getContentView() returns null, the apply block is skipped and neither button gets a
        // handler.
        getContentView()?.apply {
            findViewById<ImageView>(R.id.iv_close).click {
                dismiss()
            }
            findViewById<ImageView>(R.id.btn_buy).click {
                dismiss()
                ctx.internalStartActivity(PlusCenterActivity::class.java)
            }
        }
    }

}
