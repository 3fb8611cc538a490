/*
 * Shows a WeChat consultation QR code. loadData asks the presenter for the data, and the presenter
 * delivers it to provideWechatConsult. That method loads the image and wires both interactions
 * from the same response: a long press that saves the image and a tap that opens the consult
 * route. Until that data arrives, neither the long press nor the tap does anything.
 */
package com.elrelio.logic.module.mine.ui

import com.elneren.common.util.imageloader.loadImage
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.constracts.WechatConsultPresenter
import com.elrelio.logic.module.mine.constracts.WechatConsultView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.dialog.ImgSaveDialog
import com.elrelio.logic.sys.ext.lightStatusBar
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.WechatConsult
import kotlinx.android.synthetic.main.activity_we_chat_consult.*

class WeChatConsultActivity: BaseMvpActivity<WechatConsultPresenter>(),WechatConsultView {


    override fun providePresenter(): WechatConsultPresenter {
        return WechatConsultPresenter(this)
    }

    override fun initView() {
        lightStatusBar(this)
    }

    override fun loadData() {
        presenter?.getWechatConsult()
    }

    override fun provideWechatConsult(wechatConsult: WechatConsult) {
        ic_wechat_qr.loadImage(wechatConsult.wxConsultImage)

        // Long press offers to save the QR code image
        ic_wechat_qr.setOnLongClickListener {
            // A missing image URL is passed as an empty string, so the dialog always receives a
            // non-null path.
            val dialog = ImgSaveDialog(this,wechatConsult.wxConsultImage?:"",R.string.course_wechat_save_success)
            dialog.setDimBehind(true)
            // The activity's loading indicator is shown while the dialog saves and is hidden from
            // the success callback.
            dialog.loading = { showLoadingDialog() }
            dialog.success = { hideLoadingDialog() }
            dialog.show()
            // Returning true consumes the long press, so no ordinary click is also fired.
            return@setOnLongClickListener true
        }

        tv_add_wechat.setOnClickListener {
            // The route comes from the same consult response, so this tap only works once
            // provideWechatConsult has run.
            MbaRouter.routerWithUrl(wechatConsult.wxConsulRoutePath)
        }
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_we_chat_consult
    }

}
