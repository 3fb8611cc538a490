/*
 * Suspending request that asks the Retrofit service from ApiClient for the shield time of one user
 * in one group, returning the raw ComResp unchanged.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.ShildData
import com.elrelio.service_lib.client.ApiClient

internal suspend fun fetchGroupMemberShieldOrMuted(
    groupId: String,
    userId: String
): ComResp<ShildData> = ApiClient.retrofit().getShieldTime(groupId, userId)
