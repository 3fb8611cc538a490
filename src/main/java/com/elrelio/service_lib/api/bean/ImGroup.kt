/*
 * Describes one chat group: identity, owner, settings, members with their count and limit, message
 * sequence and times, and an error code with text, all declared non-null.
 */
package com.elrelio.service_lib.api.bean

data class ImGroup(
    val appDefinedData: List<AppDefinedData>,
    val applyJoinOption: String,
    val createTime: Int,
    val errorCode: Int,
    val errorInfo: String,
    val faceUrl: String,
    val groupId: String,
    val introduction: String,
    val lastInfoTime: Int,
    val lastMsgTime: Int,
    val maxMemberNum: Int,
    val memberList: List<Member>,
    val memberNum: Int,
    val name: String,
    val nextMsgSeq: Int,
    val notification: String,
    val owner_Account: String,
    val shutUpAllMember: String,
    val type: String
)
