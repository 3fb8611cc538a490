/*
 * Suspends on the Retrofit miniProgramList call and returns its ComResp of MiniProgram
 * items.
 */
package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.MiniProgram
import com.elrelio.service_lib.client.ApiClient

internal suspend fun miniProgramListFetch(): ComResp<List<MiniProgram>>
        = ApiClient.retrofit().miniProgramList()
