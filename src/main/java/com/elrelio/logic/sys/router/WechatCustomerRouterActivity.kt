/*
 * A route screen that opens WeChat customer service, asking first unless the entrance is already
 * marked used, and always finishing itself afterwards.
 */
package com.elrelio.logic.sys.router

import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRouterActivity
import com.elrelio.logic.sys.ext.buildMsgDialog
import com.elrelio.logic.sys.utils.JumpOutAppUtils
import com.elrelio.logic.sys.utils.WxHelper
import com.misalix.router.getToMbaUri

/**
 * 微信客服路由
 */
class WechatCustomerRouterActivity : BaseRouterActivity() {

    override fun initView() {

        // When a routed uri exists but lacks the "url" parameter, the result is "" and the intent
        // extra is not consulted.
        val url = getToMbaUri(intent)?.let { it.getQueryParameter("url") ?: "" } ?: intent?.getStringExtra("url") ?: ""
        // A missing or empty entranceId defaults to "wechat", so all untagged entrances share one
        // popup flag.
        val entranceId = getToMbaUri(intent)?.getQueryParameter("entranceId")?.takeIf { it.isNotEmpty() } ?: "wechat"

        if (JumpOutAppUtils.needPopupWarn(entranceId)) {
            buildMsgDialog(
                "",
                getString(R.string.com_jump_wechat),
                conform = { _ ->
                    WxHelper.openWechatCustomer(url)
                    JumpOutAppUtils.setUsed(entranceId)
                }
            ).apply {
                // Finishing on dismiss closes the screen whichever button the user taps.
                setOnDismissListener { finish() }
            }.show()
        } else {
            WxHelper.openWechatCustomer(url)
            finish()
        }
    }
}
