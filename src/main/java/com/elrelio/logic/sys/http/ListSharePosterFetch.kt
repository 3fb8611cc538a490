/*
 * Suspends on the Retrofit listSharePoster call and returns its ComResp wrapping a list
 * of strings.
 */
package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.client.ApiClient

internal suspend fun listSharePosterFetch(): ComResp<List<String>>
        = ApiClient.retrofit().listSharePoster()
