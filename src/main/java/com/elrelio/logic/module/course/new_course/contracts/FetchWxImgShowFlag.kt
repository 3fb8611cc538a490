/*
 * Suspending request for the Boolean flag that WxImgShowFlagNotify passes to onQRCodeVisibility.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.client.ApiClient

internal suspend fun fetchWxImgShowFlag(): ComResp<Boolean> =
    ApiClient.retrofit().liveWxImgShowFlag()
