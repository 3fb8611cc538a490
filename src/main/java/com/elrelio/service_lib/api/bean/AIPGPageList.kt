/*
 * Wraps a non-null AIPGChangeLogVo list alongside four integer paging counters.
 */
package com.elrelio.service_lib.api.bean

data class AIPGPageList(
    val current: Int,
    val list: List<AIPGChangeLogVo>,
    val size: Int,
    val total: Int,
    val totalShow: Int
)
