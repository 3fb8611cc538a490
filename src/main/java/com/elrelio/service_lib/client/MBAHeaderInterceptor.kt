/*
 * Adds identifying and signing headers to requests bound for the configured API host and passes
 * every other request through unchanged. intercept builds the header set in a fixed order. It
 * picks the token first, from a bind URL's query or from stored preferences, and that same token
 * is then fed into the signature. addHeader takes a shared counter value and the current time,
 * writes both as headers and passes them to urlSignHead. That method hashes them with the path
 * using a key from signKey, so the server can recompute the signature from the headers it
 * receives.
 */
package com.elrelio.service_lib.client

import android.net.Uri
import android.os.Build
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.Utils
import com.elneren.common.channel.ChannelUtils
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.SPUtils
import com.elrelio.logic.config.MbaBuildConfig
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class MBAHeaderInterceptor : Interceptor {

    /**
     * Parsed once when the interceptor is created; only requests whose host equals this value get
     * the extra headers.
     */
    private val baseUrlHost = Uri.parse(MbaBuildConfig.baseUrl()).host
    private val appVersionName: String = AppUtils.getAppVersionName()
    private val platform = "Android"
    private val modelName = if (Build.MODEL.isNullOrEmpty()) "unknown" else Build.MODEL
    private val systemVersion = "${platform}${Build.VERSION.RELEASE},SDK${Build.VERSION.SDK_INT}"
    private val tokenKey = "token"
    /**
     * Shared by all requests through this instance; incrementAndGet gives concurrent calls
     * distinct values, starting at 1 for the first signed request.
     */
    private var requestIndex = AtomicInteger(0)

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // Requests to other hosts are proceeded as-is, with no token or signature attached.
        if (request.url.host != baseUrlHost) {
            return chain.proceed(request)
        }

        val builder = request.newBuilder()

        // 增加多token机制
        val token = interceptorBind(request.url) ?: SPUtils.getInstance().getString("token", "")
        // The token falls back to the stored "token" preference, or an empty string when none is
        // stored, so this header is always present.
        builder.addHeader(tokenKey, token)
        builder.addHeader("AppVersion", appVersionName)
        builder.addHeader("Platform", platform)
        builder.addHeader("Device", modelName)
        builder.addHeader("DeviceVersion", systemVersion)
        // 增加环境标识头部
        if (MbaBuildConfig.debug()) {
            // In a debug build, isDebugMode true always yields "test"; otherwise isHDProd picks
            // "hdprod" over "prod".
            if (!MbaBuildConfig.isHDProd() && !MbaBuildConfig.isDebugMode()) {
                builder.addHeader("reqserverenv", "prod")
            } else if (MbaBuildConfig.isHDProd() && !MbaBuildConfig.isDebugMode()) {
                builder.addHeader("reqserverenv", "hdprod")
            } else {
                builder.addHeader("reqserverenv", "test")
            }
        } else {
            // 只有在debug模式才能打开非prod模式
            builder.addHeader("reqserverenv", "prod")
        }

        addProjectHeader(builder)
        // Receives the same token written above, so the signed value and the token header agree.
        addHeader(builder, token, request)
        // 增加指纹
        builder.addHeader("devicecode", CommonUtils.encryptDeviceId() ?: "")
        builder.addHeader("devicecodetype", CommonUtils.deviceIdType().toString())
        builder.addHeader("pkgchannel", ChannelUtils.channelName(Utils.getApp()))
        request = builder.build()
        return chain.proceed(request)
    }

    private fun addHeader(builder: Request.Builder, token: String, request: Request) {

        val currentIndex = requestIndex.incrementAndGet()
        // The time and index go both into headers and into the signature, so each must be read
        // once and reused.
        val currentTimeMs = Calendar.getInstance().timeInMillis

        builder.addHeader("curtime", currentTimeMs.toString())
        builder.addHeader("indexnum", currentIndex.toString())

        val sign = urlSignHead(token, currentTimeMs, request, currentIndex)
        builder.addHeader("mbasign", sign)
        builder.addHeader(
            "mbaencrypt",
            "false"
        )
    }

    private fun addProjectHeader(builder: Request.Builder) {
        builder.addHeader(
            "majorflag",
            SPUtils.getInstance().getInt("mbadashi_project_type", 1).toString()
        )
    }

    private fun urlSignHead(
        token: String,
        currentTime: Long,
        request: Request,
        indexCount: Int
    ): String {
        // Only the encoded path is signed; a request to /a/b?x=1 signs "/a/b", so query parameters
        // are not covered.
        val url = request.url.encodedPath
        // @formatter:off
        val str = "tod" + token +
                "#uqd" + url +
                "dwa#" + currentTime +
                "sad#" + indexCount +
                "eco#" + false// 标志请求是否进行了加密
        // @formatter:on
        return EncryptUtils.encryptMD5ToString(str, signKey()).lowercase(Locale.ROOT)
    }

    // 获取签名key
    private fun signKey(): String {
        val key = SPUtils.getInstance().getString("randomId", "")
        // A blank stored value falls back to the configured default key. Otherwise the stored
        // Base64 text is AES-CBC decrypted with the configured key and IV.
        if (key.isBlank()) {
            return MbaBuildConfig.defaultSignKey()
        }

        // randomId 以AES加密形式存储，解密后作为签名key
        val dst = EncryptUtils.decryptBase64AES(
            key.toByteArray(),
            MbaBuildConfig.signAesKey().toByteArray(),
            "AES/CBC/PKCS5Padding",
            MbaBuildConfig.signAesIv().toByteArray()
        )
        // Converts the decrypted bytes with the platform default charset.
        return String(dst)
    }

    // 检查是否是bind请求
    private fun interceptorBind(url: HttpUrl): String? {
        // Only a path whose last segment is exactly "bind" qualifies; /user/bind?paramToken=abc
        // returns "abc", while a missing or empty paramToken returns null so the stored token is
        // used.
        if (url.pathSegments.isNotEmpty() && url.pathSegments.last() == "bind") {
            val paramToken = url.queryParameter("paramToken")
            if (!paramToken.isNullOrEmpty()) {
                return url.queryParameter("paramToken")
            }
        }

        return null
    }
}
