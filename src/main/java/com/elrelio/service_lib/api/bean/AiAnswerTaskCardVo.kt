/*
 * Card record in which every property is nullable, including the untyped remark.
 */
package com.elrelio.service_lib.api.bean

data class AiAnswerTaskCardVo(
    val id: Int?,
    val msgSourceType: Int?,
    val remark: Any?,
    val subTitle: String?,
    val title: String?,
    val wechatCrmKey: String?
)
