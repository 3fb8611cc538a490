/*
 * Keeps navigation inside the current project type: GK may reach only paths starting with "/gk",
 * and other projects only paths that don't. The login, native login and web browser routes always
 * pass. On a mismatch it interrupts with ProjectException and, if the app is in the foreground,
 * shows a toast on the UI thread using the Context stored by init.
 */
package com.elrelio.logic.sys.router

import android.content.Context
import android.net.Uri
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.elneren.common.ext.runOnUiThread
import com.elneren.common.util.isAppForeground
import com.elneren.common.util.toast
import com.elrelio.logic.sys.ProjectController
import com.misalix.router.exception.ProjectException

/**
 * @Description: 项目之间的路由拦截器
 */
class ProjectInterceptor : IInterceptor {

    private var context: Context? = null


    override fun init(context: Context?) {
        this.context = context
    }



    override fun process(postcard: Postcard?, callback: InterceptorCallback?) {

        when (postcard?.path) {
            "/mba/login",
            "/mba/native_login",
            "/mba/web_browser" -> {
                callback?.onContinue(postcard)
                return
            }
            else -> {
                // A missing "original_url" leaves the path null: GK then blocks and other projects
                // let it through.
                val url = postcard?.extras?.getString("original_url")
                val path = url?.let { Uri.parse(it) }?.path
                // 1、GK项目：只允许跳转到/gk的路由 2、非GK项目：只允许跳转到非/gk的路由
                if (ProjectController.isGK() && path?.startsWith("/gk") != true || !ProjectController.isGK() && path?.startsWith("/gk") == true) {
                    if (context != null) {
                        context?.runOnUiThread {
                            if (isAppForeground(context?.packageName ?: "")) {
                                toast("请切换项目类型后重试")
                            }
                        }
                    }
                    callback?.onInterrupt(ProjectException())
                    // Returning here keeps onContinue from also being called.
                    return
                }


            }
        }

        callback?.onContinue(postcard)
    }
}
