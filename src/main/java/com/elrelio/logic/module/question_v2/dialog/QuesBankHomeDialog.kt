/*
 * Shows a prompt that the user cannot close by tapping outside or pressing back, with a title,
 * body text and one action button that opens a router URL. setData stores the four strings and
 * returns the dialog for chaining. onCreate copies them into the views, so setData must be called
 * before the layer is shown.
 */
package com.elrelio.logic.module.question_v2.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.elrelio.logic.R
import com.elrelio.logic.sys.router.MbaRouter
import com.elneren.common.util.click
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.ktx.setContentView

class QuesBankHomeDialog(context: Context, val onAction: () -> Unit) : DialogLayer(context) {
    private var title: String? = null
    private var content: String? = null
    private var action: String? = null
    private var router: String? = null

    init {
        setContentView(R.layout.dialog_ques_bank_home)
        backgroundDimDefault()
        cancelableOnTouchOutside(false)
        cancelableOnClickKeyBack(false)
    }

    override fun onCreate() {
        super.onCreate()
        contentView?.run {
            findViewById<ImageView>(R.id.iv_close).click {
                dismiss()
            }
            // Any field left unset by setData becomes empty text rather than null.
            findViewById<TextView>(R.id.tv_title).text = title ?: ""
            findViewById<TextView>(R.id.tv_content).text = content ?: ""
            findViewById<TextView>(R.id.btn_action).text = action ?: ""

            findViewById<TextView>(R.id.btn_action).click {
                //按路由跳转
                MbaRouter.routerWithUrl(router)
                dismiss()
            }
        }
    }

    fun setData(
        title: String,
        content: String,
        actionTxt: String,
        router: String
    ): QuesBankHomeDialog {
        this.title = title
        this.content = content
        this.action = actionTxt
        this.router = router
        return this
    }
}
