/*
 * Starts the daily-share request without waiting for its outcome.
 */
package com.elrelio.service_lib

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.client.ApiClient
import kotlin.concurrent.thread
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 每日分享
 */
fun requestDailyShare() {
    // The call is built on a new thread and enqueued, so Retrofit runs it asynchronously and the
    // caller never blocks.
    thread {
        ApiClient.retrofit().dailyShare().enqueue(object : Callback<ComResp<Any>> {
            override fun onFailure(call: Call<ComResp<Any>>, t: Throwable) {

            }

            override fun onResponse(call: Call<ComResp<Any>>, response: Response<ComResp<Any>>) {

            }
        })
    }
}
