/*
 * Carries one customer clue: where it came from, a WeChat CRM key, a type with its related id, and
 * a unique key.
 */
package com.elrelio.service_lib.api.bean

data class CrmClueBean(
    val clueFrom: String,
    val wechatCrmKey: String,
    val type: Int,
    val typeRelateId: Int,
    //客户线索唯一key  wantstudy_websit、wantstudy_mini、wantstudy_mini、编码表
//  邀请注册时的编码表azcodetable(唯一),网页官网localwebsitebox（唯一）,小程序localminibox（唯一）,企微localwechatwork（唯一）
    val uniqKey: String,
)
