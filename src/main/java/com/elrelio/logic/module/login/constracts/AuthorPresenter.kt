/*
 * Reads a scanned QR login URL, copies every query parameter plus the given status into a JSON
 * body, and posts it through the qrAuthor call. The AuthorView is notified only after the request
 * succeeds and only when status is "2".
 */
package com.elrelio.logic.module.login.constracts

import android.net.Uri
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.printInfoLog
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import com.elrelio.service_lib.client.ApiClient

class AuthorPresenter (view: AuthorView) : BaseRCPresenter<AuthorView>(view) {

    fun author(url: String, status: String) {
        val uri: Uri = Uri.parse(url)
        printInfoLog("AuthorPresenter qr author:$url")
        val queryParams: Set<String?>? = uri.getQueryParameterNames()
        // A URL with no query string stops here, so no request is sent.
        if (queryParams.isNullOrEmpty()) {
            return
        }

        // Both guid and channel must be present, although they are sent only through the general
        // parameter loop below.
        val guid: List<String>? = uri.getQueryParameters("guid")
        if (guid.isNullOrEmpty()) {
            return
        }

        val channel: List<String>? = uri.getQueryParameters("channel")
        if (channel.isNullOrEmpty()) {
            return
        }

        var requestBody: RequestBody
        try {
            val jsonObject = JSONObject()

            // Each key takes its first value; the status argument is put after them, so a query
            // parameter named status cannot replace the user's choice.
            for (key in queryParams) {
                jsonObject.put(key, uri.getQueryParameter(key))
            }
            jsonObject.put("status", status)
            printInfoLog("AuthorPresenter qr author:" + jsonObject)
            val json: String = jsonObject.toString()
            requestBody = json.toRequestBody("application/json".toMediaTypeOrNull())
        } catch (e:Exception) {
            printErrorLog(e)
            return
        }

        // On failure the error shows its own toast; a successful request with any status other
        // than "2" notifies nothing.
        request({ApiClient.retrofit().qrAuthor(requestBody)},
            {
                if ("2" == status) {
                    viewNotify {
                        toastShort(R.string.login_author_success)
                    }
                    viewNotify {
                        authSuccess()
                    }
                }
            },
            {
                it.toast()
            })
    }
}
