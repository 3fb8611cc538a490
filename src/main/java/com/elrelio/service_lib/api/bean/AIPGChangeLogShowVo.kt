/*
 * Carries counts, router targets, rule text and a creation time for showing AIPG change logs.
 */
package com.elrelio.service_lib.api.bean

data class AIPGChangeLogShowVo(
    val aipgRouter: String?,
    val dsbRouter: String?,
    val id: Int?,
    val plusEnable: Boolean,
    val plusRouter: String?,
    val remainCnt: Int,
    val remainCntPlus: Int,
    val ruleDoc: String?,
    val createTime: String?
)
