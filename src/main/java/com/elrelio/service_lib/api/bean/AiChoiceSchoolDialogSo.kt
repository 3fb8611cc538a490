package com.elrelio.service_lib.api.bean

/**
 * AI选校的状态弹框是否展示
 */
data class AiChoiceSchoolDialogSo(
    val wechatCrmKey: String?,
    val hasAimScoreFlag: Boolean,
    val hasTargetSchoolFlag: Boolean
)
