/*
 * Intercepts ARouter navigations that carry a "url" extra and decides where each one really goes.
 * process reads the query flags, then either sends the URL to the server through toExchangeRoute
 * and exchangeRoutePath, resolves book explanatory videos through fetchFileInfoByPlayerId, or
 * hands the URL straight to toPage. toPage redirects the postcard to a course, purchase or WeChat
 * customer screen, or continues or re-routes it. The fields are shared across calls: lastUrl and
 * lastUrlTime suppress repeats, httpRequest is created once and reused, and fromSource is set from
 * the exchanged navigation's URL just before toPage reads it, under one lock.
 */
package com.elrelio.logic.sys.router

import android.content.Context
import android.net.Uri
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.elneren.common.ext.isTrue
import com.elneren.common.util.toast
import com.elrelio.logic.module.course.new_course.ui.CourseDirectoryActivity
import com.elrelio.logic.module.course.new_course.ui.CoursePurchaseActivity
import com.elrelio.logic.module.course.ui.WithoutPlayerActivity
import com.elrelio.logic.module.globalmba.ui.GlobalMbaCourseDirectoryActivity
import com.elrelio.logic.module.globalmba.ui.GlobalMbaCoursePurchaseActivity
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.getQueryParameterString
import com.elrelio.logic.sys.http.HttpRequest
import com.elrelio.service_lib.client.ApiClient
import com.misalix.router.addFromParam
import com.misalix.router.RouterRegex
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class CourseRouterIntercept : IInterceptor {
    //可以在这里拿到Context的实例
    override fun init(context: Context?) {

    }

    override fun process(postcard: Postcard?, callback: InterceptorCallback?) {
        // A missing postcard or missing extras gives an empty string, so the later Uri.parse calls
        // always get a string.
        val url: String = postcard?.extras?.getString("url") ?: ""
        val urlUri = Uri.parse(url)
        // Checking whether the parameter is present is kept apart from reading its value. A URL
        // ending in "?exchangeRoutePath=false" is present but false, so it is routed locally even
        // when isMlk is true.
        val containExchangeRouter = urlUri.queryParameterNames.contains("exchangeRoutePath")
        val isExchangeRouter = Uri.parse(url).getBooleanQueryParameter("exchangeRoutePath", false)
        val isMlk = ProjectController.isGlobalMba()

        if (containExchangeRouter) {
            //有变更路由
            if (true == isExchangeRouter) {
                // The explicit flag forces a server exchange. The return keeps the local routing
                // below from also running.
                toExchangeRoute(url, callback, isMlk, postcard)
                return
            } else {
                //进行路由跳转
                if (MbaRouter.decodeRouter(url) == RouterRegex.BOOK_EXPLANATORY_VIDEO) {
                    // Book explanatory video links first need a server lookup by playId before a
                    // destination is known.
                    fetchFileInfoByPlayerId(url, postcard, callback)
                    return
                }
                toPage(url, isExchangeRouter = false, isMlk = isMlk, postcard, callback)
            }
        } else {
            //没有变更路由
            if (isMlk.isTrue()) {
                // When ProjectController.isGlobalMba() is true and the URL has no flag, it is
                // always exchanged through the server.
                toExchangeRoute(url, callback, isMlk, postcard)
            } else {
                //进行路由跳转
                if (MbaRouter.decodeRouter(url) == RouterRegex.BOOK_EXPLANATORY_VIDEO) {
                    fetchFileInfoByPlayerId(url, postcard, callback)
                    return
                }
                toPage(url, isExchangeRouter = false, isMlk = isMlk, postcard, callback)
            }
        }
    }

    /**
     * These hold the last URL sent to the exchange and the time it was sent, for the 300 ms repeat
     * check in toExchangeRoute.
     */
    private var lastUrlTime: Long = 0
    private var lastUrl: String? = null

    private fun toExchangeRoute(url: String?, callback: InterceptorCallback?, isMlk: Boolean, postcard: Postcard?) {
        val thisTime = System.currentTimeMillis()
        // The same URL arriving again within 300 ms is interrupted. The timestamp is still
        // updated, so calls at 1000, 1250 and 1500 ms are all caught, because each gap is 250 ms.
        if (url == lastUrl && (thisTime - lastUrlTime < 300)) {
            callback?.onInterrupt(null)
            lastUrl = url
            lastUrlTime = thisTime
            return
        }
        // A blank URL is never sent to the server, but it still updates the repeat record.
        if (url.isNullOrBlank()) {
            callback?.onInterrupt(null)
            lastUrl = url
            lastUrlTime = thisTime
            return
        }
        lastUrl = url
        lastUrlTime = thisTime
        exchangeRoutePath(url,isMlk,postcard,callback)
    }

    private var httpRequest: HttpRequest? = null
    private var fromSource:String = ""


    private fun exchangeRoutePath(url: String, isMlk: Boolean,postcard: Postcard?,callback: InterceptorCallback?) {
        // The request helper is created on first use and shared with fetchFileInfoByPlayerId.
        if (httpRequest == null) {
            this.httpRequest = HttpRequest.create()
        }
        httpRequest?.apply {
            request({ ApiClient.retrofit().exchangeRoutePath(url) }) {
                setOnSuccess {
                    runCatching {
                        // The returned URL is rewritten with exchangeRoutePath=false, so when it
                        // passes back through process it is routed locally and not exchanged
                        // again. runCatching turns any failure here or in toPage into an
                        // interrupt.
                        val targetUrl = it.data?.toHttpUrlOrNull()?.newBuilder()?.setQueryParameter("exchangeRoutePath","false")?.build()
                        if (targetUrl == null) {
                            callback?.onInterrupt(null)
                            return@runCatching
                        }
                        // Passing true makes toPage interrupt and re-route unmatched URLs, because
                        // the current postcard still describes the URL before the exchange.
                        synchronized(this@CourseRouterIntercept) {
                            fromSource = Uri.parse(url).getQueryParameterString("from_source")
                            toPage(targetUrl.toString(),true,isMlk,postcard,callback)
                        }
                    }.onFailure {
                        callback?.onInterrupt(null)
                    }
                }
                setOnError {
                    it.toast()
                    callback?.onInterrupt(null)
                }
            }
        }
    }


    private fun fetchFileInfoByPlayerId(url: String?, postcard: Postcard?,callback: InterceptorCallback?) {
        if (httpRequest == null) {
            this.httpRequest = HttpRequest.create()
        }
        val playerId = Uri.parse(url).getQueryParameter("playId")
        if (playerId.isNullOrEmpty()) {
            callback?.onInterrupt(null)
            return
        }
        httpRequest?.apply{
            // The playId text is turned into a Long for the lookup.
            request({ ApiClient.retrofit().scanPlayVideo(playerId.toLong()) }) {
                setOnSuccess {
                    // The server returns a URL that is decoded again. If it is still a book
                    // explanatory video, the postcard goes to WithoutPlayerActivity with the
                    // playId. Otherwise the current navigation stops and a new one starts from
                    // that URL.
                    if (MbaRouter.decodeRouter(it.data) == RouterRegex.BOOK_EXPLANATORY_VIDEO) {
                        //播放列表页面 做中转
                        postcard?.withString("playId", playerId)
                        postcard?.setDestination(WithoutPlayerActivity::class.java)
                        callback?.onContinue(postcard)
                    } else {
                        callback?.onInterrupt(null)
                        MbaRouter.routerWithUrl(it.data)
                    }
                }
                setOnError {
                    it.message.toast()
                    callback?.onInterrupt(null)
                }
            }
        }
    }

    private fun toPage(url:String?,isExchangeRouter:Boolean, isMlk: Boolean, postcard: Postcard?, callback: InterceptorCallback?){
        if (url == null) return
        if (MbaRouter.decodeRouter(url) == RouterRegex.TO_WECHAT_CUSTOMER) {
            postcard?.withString("url", url)
            postcard?.setDestination(WechatCustomerRouterActivity::class.java)
            callback?.onContinue(postcard)
        } else  if (MbaRouter.decodeRouter(url) == RouterRegex.NEW_COURSE_DETAILS||MbaRouter.decodeRouter(url) == RouterRegex.GLOBAL_COURSE_PURCHASE) {
            val courseType: Boolean = Uri.parse(url).getBooleanQueryParameter("isBuy", false)
            val id: String? = Uri.parse(url).getQueryParameter("courseId")
            val isFirstBuy: Boolean = Uri.parse(url).getBooleanQueryParameter("isFirstBuy", false)
            // The full incoming URL is attached so the target screen can read any parameter not
            // copied out here.
            postcard?.withString("original_url", url)

            if (courseType) {
                postcard?.withString("course_id", id)
                postcard?.withBoolean("isFirstBuy", isFirstBuy)
                if (isMlk) {
                    postcard?.setDestination(GlobalMbaCourseDirectoryActivity::class.java)
                } else {
                    postcard?.setDestination(CourseDirectoryActivity::class.java)
                }
                callback?.onContinue(postcard)
            }
            if (!courseType) {
                postcard?.withString("course_id", id)
                if (isMlk) {
                    postcard?.setDestination(GlobalMbaCoursePurchaseActivity::class.java)
                } else {
                    postcard?.setDestination(CoursePurchaseActivity::class.java)
                }
                callback?.onContinue(postcard)
            }
        } else if (MbaRouter.decodeRouter(url) == RouterRegex.COURSE_DETAIL) {
            // …/course_detail/{x}/{courseId}: the course page reads the id that ends the path
            postcard?.withString("course_id", Uri.parse(url).lastPathSegment)
            callback?.onContinue(postcard)
        } else {
            // Exchanged URLs that match no known screen start a new navigation with fromSource
            // appended. Direct URLs keep their original postcard unchanged.
            if (isExchangeRouter) {
                callback?.onInterrupt(null)
                MbaRouter.routerWithUrl(url.addFromParam(fromSource))
            } else {
                callback?.onContinue(postcard)
            }
        }
    }
}
