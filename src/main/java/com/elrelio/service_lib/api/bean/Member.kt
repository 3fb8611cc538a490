/*
 * Immutable member record; join, last-message and shut-up times each come twice, as a String and
 * as an Int stamp.
 */
package com.elrelio.service_lib.api.bean

data class Member(
    val appMemberDefinedData: List<AppMemberDefinedData>,
    val joinTime: String,
    val joinTimeStamp: Int,
    val lastSendMsgTime: String,
    val lastSendMsgTimeStamp: Int,
    val memberAccount: String,
    val msgFlag: String,
    val msgSeq: Int,
    val role: String,
    val shutUpUntilStamp: Int,
    val shutupUntil: String
)
