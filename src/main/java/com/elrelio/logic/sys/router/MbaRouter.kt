/*
 * Central router that turns web-style URLs into ARouter route paths and navigates to them.
 * decodeRouter matches a URI's path against RouterRegex entries only when the host is the
 * configured domain or one of its subdomains, and otherwise falls back to WEB_BROWSER or HOME.
 * routerWithUrl first handles bare .pdf links, then passes the URL through the registered
 * interceptors in order, decodes the route, and can rewrite the URL through the urlInterceptor lambda.
 * It puts both the processed "url" and the caller's "original_url" into the extras, which
 * LoginInterceptor and ProjectInterceptor read. init must run before any navigation.
 */
package com.elrelio.logic.sys.router

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.utils.Consts
import com.elneren.common.util.logD
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.sys.ProjectController
import com.misalix.router.RouteInterceptor
import com.misalix.router.RouterRegex
import com.misalix.router.RouterUtils
import com.misalix.router.addRouterParam

object MbaRouter {

    /**
     * Applied in the order they were added; each one receives the previous one's output.
     */
    private val interceptors = ArrayList<RouteInterceptor>()

    /**
     * ARouter生成的路由表、拦截器与服务类（arouter-api自带的和本模块的）
     */
    private val ROUTE_TABLES = arrayOf(
        "com.alibaba.android.arouter.routes.ARouter\$\$Root\$\$arouterapi",
        "com.alibaba.android.arouter.routes.ARouter\$\$Providers\$\$arouterapi",
        "com.alibaba.android.arouter.routes.ARouter\$\$Root\$\$app",
        "com.alibaba.android.arouter.routes.ARouter\$\$Interceptors\$\$app"
    )

    fun init(application: Application) {
        if (MbaBuildConfig.isDebugMode()) {
            ARouter.openLog()     // 打印日志
            ARouter.openDebug()   // 开启调试模式
        }
        // 与arouter-register插件一样按类名交给ARouter生成的路由表，不扫描dex：写入ARouter自己的
        // 路由表缓存（类名与当前版本），init据此加载
        val info = application.packageManager.getPackageInfo(application.packageName, 0)
        application.getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, Context.MODE_PRIVATE).edit()
            .putStringSet(Consts.AROUTER_SP_KEY_MAP, ROUTE_TABLES.toSet())
            .putString(Consts.LAST_VERSION_NAME, info.versionName)
            .putInt(Consts.LAST_VERSION_CODE, info.versionCode)
            .commit()
        // Logging and debug mode are switched on before init, so they cover its startup.
        ARouter.init(application)
    }

    fun addInterceptor(interceptor: RouteInterceptor) {
        interceptors.add(interceptor)
    }

    /**
     * 是否为native路由
     */
    fun isNativeRouter(url: String): Boolean {
        logD("router url is: $url")

        val uri = Uri.parse(url)
        val router = decodeRouter(uri)

        return !router.isWeb()
    }

    fun isSafeHost(url: String): Boolean {
        logD("router url is: $url")

        val uri = Uri.parse(url)
        return isSafeHost(uri)
    }

    fun isMiniProgram(url: String): Boolean {
        logD("router url is: $url")

        val uri = Uri.parse(url)
        return decodeRouter(uri).isMiniProgram()
    }

    /**
     * 跳转到native路由
     * 不会进行url的拦截
     */
    fun routerWithUrlNotIntercept(
        url: String?,
        onFound: (() -> Unit)? = null,
        onLost: (() -> Unit)? = null
    ) {
        // A null or blank URL counts as lost and never reaches ARouter.
        if (url.isNullOrBlank()) {
            onLost?.invoke()
            return
        }

        // Skips the registered interceptors and sets no "original_url". ProjectInterceptor
        // therefore sees a null path here, which it blocks in GK and lets through otherwise.
        val router = decodeRouter(url).routePath()
        ARouter.getInstance().build(router).withString("url", url)
            .navigation(null, object : NavigationCallback {
                override fun onFound(postcard: Postcard?) {
                    onFound?.invoke()
                }

                override fun onLost(postcard: Postcard?) {
                    onLost?.invoke()
                }

                override fun onArrival(postcard: Postcard?) {
                }

                override fun onInterrupt(postcard: Postcard?) {
                }
            })
    }


    /**
     * 跳转到native路由
     */
    fun routerWithUrl(
        url: String?,
        vararg pair: Pair<String, String>,
        onFound: (() -> Unit)? = null,
        onLost: (() -> Unit)? = null
    ) {
        // The pairs are appended to the URL as query parameters before the main overload runs.
        if (url.isNullOrEmpty()) {
            onLost?.invoke()
            return
        }
        // No vararg is passed here, so Kotlin picks the non-vararg overload and this call does not
        // recurse.
        routerWithUrl(
            RouterUtils.appendPairToUrl(url, pair = arrayOf(*pair)),
            onFound = onFound,
            onLost = onLost
        )
    }


    /**
     * 跳转到native路由
     * @urlInterceptor 拦截器对目标路由进行自定义拦截处理,返回值为拦截处理的结果，默认为[url]
     * 该拦截器的作用是为了在路由进行到目标详情页之前，对url进行自由拼接处理
     * 公共的拦截逻辑建议在[addInterceptor]中实现
     */
    fun routerWithUrl(
        url: String?,
        onFound: (() -> Unit)? = null,
        onLost: (() -> Unit)? = null,
        urlInterceptor: ((targetUrl: String) -> String?)? = null,
        onInterrupt: ((Postcard) -> Unit)? = null,
        onArrival: (() -> Unit)? = null
    ) {
        if (url != null && url.endsWith(".pdf")) {
            val uri = Uri.parse(url)
            if (uri.queryParameterNames.isEmpty() && uri.getQueryParameter("pdf_url").isNullOrBlank()) {
                router(
                    RouterRegex.PDF_PREVIEW, *arrayOf(
                        "pdf_url" to url,
                        "pdf_title" to url,
                    ), onFound = onFound, onLost = onLost, onArrival = onArrival
                )
                return
            }
        }
        var newUrl = url
        interceptors.forEach {
            // An interceptor can return null or blank to cancel routing, which then reports
            // onLost.
            newUrl = it.intercept(newUrl)
        }

        if (newUrl.isNullOrBlank()) {
            onLost?.invoke()
            return
        }

        // The route is decided before the urlInterceptor lambda runs, so the lambda can change the
        // "url" extra but never the destination.
        val router = decodeRouter(newUrl!!).routePath()
        //处理的url，默认值为当前url
        var handledUrl = newUrl
        if (urlInterceptor != null) {
            handledUrl = urlInterceptor.invoke(handledUrl!!)
        }

        logD("原本url:$url -------- 处理后url:$newUrl")

        // "original_url" keeps the URL as the caller gave it, before any rewriting.
        ARouter.getInstance().build(router).withString("url", handledUrl)
            .withString("original_url", url)
            .navigation(null, object : NavigationCallback {
                override fun onFound(postcard: Postcard?) {
                    onFound?.invoke()
                }

                override fun onArrival(postcard: Postcard?) {
                    onArrival?.invoke()
                }

                override fun onLost(postcard: Postcard?) {
                    onLost?.invoke()
                }

                override fun onInterrupt(postcard: Postcard) {
                    onInterrupt?.invoke(postcard)
                }
            })
    }

    /**
     * 获取路由Uri
     */
    @Deprecated("建议使用扩展方法处理参数的获取", ReplaceWith("intent.toMbaUri"))
    fun getUri(intent: Intent): Uri? {
        val url = intent.getStringExtra("url")
        return if (url != null) {
            Uri.parse(url)
        } else {
            null
        }
    }


    /**
     * 解析路由
     */
    fun decodeRouter(url: String): RouterRegex {
        val uri = Uri.parse(url)
        return decodeRouter(uri)
    }

    fun decodeRouter(uri: Uri): RouterRegex {
        // 如果url为域名为正确域名，才会进行解析
        if (isSafeHost(uri)) {
            for (router in RouterRegex.values()) {
                // WEB_BROWSER is the fallback below, so it is kept out of pattern matching.
                if (router == RouterRegex.WEB_BROWSER) {
                    continue
                }
                // Removing the "/gk" prefix lets one pattern serve both projects, e.g. "/gk/foo"
                // is tested as "/foo".
                if (router.isMatch(uri.path?.removePrefix("/gk"))) {
                    return router
                }
            }
        }

        return if (uri.path.isNullOrBlank()) {
            RouterRegex.HOME
        } else {
            RouterRegex.WEB_BROWSER
        }
    }

    private fun isSafeHost(uri: Uri): Boolean = RouterUtils.isWebHost(uri.host)


    /**
     * 添加from参数
     */
    @Deprecated("改用扩展方法", ReplaceWith("url.addFromParam(Pair(\"from_source\",from),pair)"))
    fun addFromParam(url: String?, from: String, vararg pair: Pair<String, String>): String? {
        if (url.isNullOrEmpty()) {
            return url
        }
        // Picks the separator from an existing "?", e.g. "a?b=1" with from "s" gives
        // "a?b=1&from_source=s".
        val hasParam = url.contains("?")
        val builder = StringBuilder(url)
        if (hasParam) {
            builder.append("&")
        } else {
            builder.append("?")
        }
        builder.append("from_source=$from")
        if (pair.isNotEmpty()) {
            pair.forEach { item ->
                builder.append("&${item.first}=${item.second}")
            }
        }
        return builder.toString()
    }

    /**
     * 通过Scheme跳转app内页面
     */
    fun getRouteByScheme(uri: Uri): String {
        return if (uri.scheme == MbaBuildConfig.scheme()
            && !uri.path.isNullOrEmpty()
            && !uri.query.isNullOrEmpty() && isSafeHost(uri)
        ) {
            "https://${uri.host}${uri.path}?${uri.query}"
        } else if (uri.scheme == MbaBuildConfig.scheme()
            && !uri.path.isNullOrEmpty() && !uri.query.isNullOrEmpty()
        ) {
            "https://www.${MbaBuildConfig.baseWebUrl()}.com${uri.path}?${uri.query}"
        } else {
            ""
        }
    }

    fun router(
        router: RouterRegex, vararg pair: Pair<String, Any>,
        onFound: (() -> Unit)? = null,
        onLost: (() -> Unit)? = null,
        onArrival: (() -> Unit)? = null
    ) {
        var url = router.url().addRouterParam(*pair)
        url?.let { s ->
            val uri = Uri.parse(s)
            // GK项目的路由路径统一加上/gk前缀
            if (ProjectController.isGK() && uri.path != null && !uri.path!!.startsWith("/gk")) {
                val path = if (uri.path.isNullOrEmpty()) {
                    "/gk"
                } else {
                    if (uri.path?.startsWith("/") == true) {
                        "/gk" + uri.path
                    } else {
                        "/gk/" + uri.path
                    }
                }

                url = uri.buildUpon().path(path).build().toString()
            }
            // Goes through the full routerWithUrl, including the pdf check and the registered
            // interceptors.
            routerWithUrl(url, onFound, onLost, onArrival = onArrival)
        }
    }
}
