/*
 * Holds an optional key and edit flag, and either field may be null.
 */
package com.elrelio.service_lib.api.bean

data class AIAnswerChoiceFail(
        val wechatCrmKey: String?
,val editFlag:Boolean?
)
