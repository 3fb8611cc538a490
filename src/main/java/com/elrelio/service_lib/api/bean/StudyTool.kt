/*
 * Groups two nullable AppletInfo lists with nullable time, name and flag fields.
 */
package com.elrelio.service_lib.api.bean

data class StudyTool(
    val appletInfoList: List<AppletInfo>?,
    val appletInfoList5510: List<AppletInfo>?,
    val beginTime: Long?,
    val name: String?,
    val newFlag: Boolean?
)
