/*
 * Decrypts response payloads the server marks as encrypted. When a 200 response has an mbaencrypt
 * header reading true, the JSON body's data field is Base64-decoded and AES/CBC-decrypted with the
 * key and IV from MbaBuildConfig. The result is rebuilt into a body whose data is the plaintext
 * and whose mbaencrypt is false.
 */
package com.elrelio.service_lib.client

import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.JsonParser
import com.elneren.common.util.logI
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.service_lib.api.ComResp
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class EncryptionInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val textType = "text/plain; charset=utf-8".toMediaType()
        var response = chain.proceed(chain.request())

        if (response.code != 200) return response
        // Any value other than "true" (case-insensitive), or a missing header, leaves the response
        // as it is.
        val interceptEnable = response.headers.get("mbaencrypt")?.toBoolean()
        if (interceptEnable ?: null == true) {
            val gson = GsonUtils.getGson().newBuilder().setLenient().create()
            // use closes the original body, so each return path after this attaches a new body.
            val comResp = response.body
                ?.use { gson.fromJson(it.string(), ComResp::class.java) }
            if (null != comResp && comResp.data?.toString().isNullOrBlank()) {
                return response.newBuilder().body(
                    gson.toJson(comResp).toResponseBody(textType)
                ).build()
            }
            val dt = gson.toJson(comResp?.data)
            val srccBytes = dt.toByteArray()
            val keyBytes = MbaBuildConfig.aesKey().toByteArray()
            val ivBytes = MbaBuildConfig.aesIv().toByteArray()
            val decryptBytes = EncryptUtils.decryptBase64AES(srccBytes, keyBytes,
                "AES/CBC/PKCS5Padding", ivBytes)
            val decryptStr = String(decryptBytes)
            // The decrypted text is spliced in raw as the data value, and parseString below
            // re-reads the assembled JSON and compacts it.
            val newRespStr = """
                {
                    "code":${comResp?.code},
                    "mbaencrypt":false,
                    "message": ${gson.toJson(comResp?.message ?: "null")},
                    "data":  $decryptStr
                }
            """.trim()
            logI(false, "======================解密后数据:$decryptStr")
            logI(
                false,
                "======================网络请求url: ${response.request.url} -----  解密后数据:$newRespStr"
            )
            response = response.newBuilder().body(
                JsonParser.parseString(newRespStr).toString().toResponseBody(textType)
            ).build()
        }
        return response
    }
}
