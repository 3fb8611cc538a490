/*
 * Sends a shield or unshield request for a group member with a duration; group and peer ids pass
 * through as nullable strings.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.ShieldReq
import com.elrelio.service_lib.client.ApiClient

suspend fun shieldMemberRequest(
    groupId: String?,
    peerId: String?,
    shield: Boolean,
    shieldTime: Int
): ComResp<Any> {
    return ApiClient.retrofit().shieldMember(ShieldReq(groupId, peerId, shield, shieldTime))
}
