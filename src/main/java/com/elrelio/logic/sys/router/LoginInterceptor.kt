/*
 * Interrupts an ARouter navigation when the route's "url" extra carries need_login=true and no
 * session is logged in, and sends the user to a native login page instead. The finish_page and
 * from_source values from the original link travel along, so the login page gets both. A route
 * without the flag, or any route while logged in, continues unchanged.
 */
package com.elrelio.logic.sys.router

import android.content.Context
import android.net.Uri
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.getQueryParameterString
import com.misalix.router.addRouterParam

class LoginInterceptor : IInterceptor {

    override fun init(context: Context?) {

    }

    override fun process(postcard: Postcard?, callback: InterceptorCallback?) {

        synchronized(this) {
            // A missing or unparsable "url" extra becomes Uri.EMPTY, so the need_login check reads
            // false and navigation continues.
            val uri = postcard?.extras?.getString("url")?.let {
                Uri.parse(it)
            } ?: Uri.EMPTY

            if (uri.getBooleanQueryParameter("need_login", false)) {
                if (!SessionController.isLogin()) {
                    // Interrupting first ends the original navigation before the login route
                    // starts.
                    callback?.onInterrupt(null)
                    MbaRouter.routerWithUrl(
                        createUri(
                            uri.getQueryParameter(
                                "finish_page"
                            ) ?: "", uri.getQueryParameterString("from_source")
                        )
                    )
                    return
                }
            }
            callback?.onContinue(postcard)
        }
    }


    private fun createUri(
        toPageUri: String,
        sourceFrom: String
    ): String? {
        return "https://www.".plus(MbaBuildConfig.baseWebUrl()).plus(".com/native_login")
            .addRouterParam(
                "need_login" to false,
                "finish_page" to toPageUri,
                "from_source" to sourceFrom
            )
    }

}
