/*
 * Asks the server to mute or unmute one live member; peerId must parse as a Long, else toLong
 * throws NumberFormatException.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.MuteReq
import com.elrelio.service_lib.client.ApiClient

suspend fun muteMemberRequest(groupId: String, peerId: String, isMute: Boolean): ComResp<Any> {
    return ApiClient.retrofit().muteLiveMember(MuteReq(groupId, peerId.toLong(), isMute))
}
