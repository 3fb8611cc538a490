/*
 * Account-cancellation data: selectable reasons, text content and two coin balances.
 */
package com.elrelio.service_lib.api.bean

data class CancelAccountMsg(
    val reasonList: List<CancelAccountReason>,
    val content: String,
    val coinNum: Int,//启知币数
    val dsbNum: Int,//启灵豆数
)
