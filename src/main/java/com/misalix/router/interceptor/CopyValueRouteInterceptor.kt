/*
 * A pre-navigation interceptor that copies a URL's copyValue query parameter to the clipboard and
 * shows a success toast; a true copyOnly flag then cancels routing by returning null.
 */
package com.misalix.router.interceptor

import android.net.Uri
import com.elneren.common.util.ClipboardUtils
import com.elneren.common.util.toastShort
import com.misalix.router.R
import com.misalix.router.RouteInterceptor

/**
 * 路由参数 copyValue 拦截器
 */
class CopyValueRouteInterceptor : RouteInterceptor {
    override fun intercept(url: String?): String? {
        try {
            if (url.isNullOrBlank()) return url
            val uri = Uri.parse(url)

            val copyValue = uri.getQueryParameter("copyValue")

            if(!copyValue.isNullOrEmpty()) {
                ClipboardUtils.copyText(copyValue)
                toastShort(R.string.com_copy_success)

                // 是否只是复制，不执行跳转
                if (uri.getBooleanQueryParameter("copyOnly", false)) {
                    return null
                }
            }
        } catch (e: Exception) {
        }

        // Any exception from parsing, copying or toasting is swallowed, so the unchanged URL still
        // routes.
        return url
    }
}
