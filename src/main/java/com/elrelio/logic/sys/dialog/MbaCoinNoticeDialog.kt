/*
 * Shows a one-time notice dialog that neither an outside touch nor the back key can cancel.
 * showNotice stores the text and shows the dialog only while FirstGuide reports first use.
 * onAppear binds the text and the close buttons, then marks the guide used, so later showNotice
 * calls show nothing.
 */
package com.elrelio.logic.sys.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.sys.utils.FirstGuide
import per.goweii.anylayer.dialog.DialogLayer

class MbaCoinNoticeDialog(context: Context) : DialogLayer(context) {

    /**
     * onAppear reads this, so showNotice must set it before the dialog appears.
     */
    private var notice = ""

    init {
        contentView(R.layout.dialog_mba_coion_notice)
        cancelableOnTouchOutside(false)
        cancelableOnClickKeyBack(false)
        backgroundDimDefault()
    }

    override fun onAppear() {
        super.onAppear()
        contentView?.run {
            findViewById<ImageView>(R.id.iv_close).click {
                dismiss()
            }
            findViewById<TextView>(R.id.btn_know).click {
                dismiss()
            }
            findViewById<TextView>(R.id.tv_notice).text = notice
        }
        FirstGuide.MBACoinNoticeDialog.setUsed()//不管用户点了什么都算是用户使用过了
    }

    fun showNotice(notice: String) {
        this.notice = notice
        if (FirstGuide.MBACoinNoticeDialog.isFirstUse()) {
            show()
        }
    }
}
