/*
 * Suspends on the Retrofit scheduleTask call with the given date and returns a ComResp of
 * ScheduleTask entries.
 */
package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.ScheduleTask
import com.elrelio.service_lib.client.ApiClient

internal suspend fun mineScheduleTaskFetch(date: String): ComResp<List<ScheduleTask>>
        = ApiClient.retrofit().scheduleTask(date)
