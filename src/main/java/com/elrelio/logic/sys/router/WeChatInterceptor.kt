/*
 * An ARouter interceptor that reads the target URL from the postcard's "url" extra and lets
 * non-mini-program routes continue. Mini-program routes are always interrupted. When WeChat is
 * missing, a toast is shown; otherwise the mini program is launched directly, or after a confirm
 * dialog on the top activity for entrances not yet marked as used. The toast and dialog are posted
 * to the UI thread through the context saved in init.
 */
package com.elrelio.logic.sys.router

import android.content.Context
import androidx.core.net.toUri
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.elneren.common.ext.runOnUiThread
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.sys.ext.buildMsgDialog
import com.elrelio.logic.sys.utils.JumpOutAppUtils
import com.elrelio.logic.sys.utils.WxHelper

/**
 * ARouter 拦截器，目标路由为微信小程序时拦截并调起微信小程序
 */
class WeChatInterceptor : IInterceptor {

    /**
     * Set in init and used for UI-thread posting and string lookup. When it is null, no toast or
     * dialog appears.
     */
    private var context: Context? = null

    override fun init(context: Context?) {
        this.context = context
    }

    override fun process(postcard: Postcard?, callback: InterceptorCallback?) {
        postcard?.extras?.getString("url")?.also { url ->
            val type = MbaRouter.decodeRouter(url)
            if (type.isMiniProgram() && !WxHelper.installed()) {
                // 目标路由为微信小程序，但是微信未安装，路由拦截
                callback?.onInterrupt(IllegalArgumentException(""))
                context?.let {
                    it.runOnUiThread {
                        toastShort(R.string.com_weichat_not_install_alert)
                    }
                    return
                }
            } else if (type.isMiniProgram()) {
                url.toUri().let { uri ->

                    val appid = uri.getQueryParameter("id") ?: ""
                    // A missing or empty entranceId falls back to the mini program id, and a
                    // missing id becomes "". Entrances without a tag therefore share one popup
                    // flag per mini program.
                    val entranceId = uri.getQueryParameter("entranceId")?.takeIf { it.isNotEmpty() } ?: appid

                    // The mini program is launched and the entrance marked used only when the user
                    // confirms. Dismissing the dialog leaves the warning in place for the next
                    // time.
                    if (JumpOutAppUtils.needPopupWarn(entranceId)) {
                        // 未发现该小程序（entranceId）已被使用过，弹弹窗
                        context?.let {

                            it.runOnUiThread {
                                ActivityUtils.getTopActivity()?.let { activity ->
                                    activity.buildMsgDialog(
                                        "",
                                        context?.getString(R.string.com_jump_wechat_mini_program)?.format(JumpOutAppUtils.getMiniProgramName(appid)) ?: "",
                                        conform = { _ ->
                                            WxHelper.launchMiniProgram(uri)
                                            JumpOutAppUtils.setUsed(entranceId)
                                        }
                                    ).show()
                                }
                            }

                        }
                    } else {
                        // 使用过或者免弹，直接调起
                        WxHelper.launchMiniProgram(uri)
                    }

                    // The route is interrupted whether or not the dialog is answered, because this
                    // interceptor opens the mini program itself.
                    callback?.onInterrupt(null)
                    return
                }
            }
        }

        // Reached for non-mini-program routes and for postcards with no "url" extra.
        callback?.onContinue(postcard)
    }
}
