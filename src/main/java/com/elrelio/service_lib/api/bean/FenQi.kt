/*
 * Holds one FenQi record from the service: fqNum, amounts with display names, rate, messages and
 * audit fields.
 */
package com.elrelio.service_lib.api.bean

/**
 * Only check is a var, starting false, and it still counts in equals and copy.
 */
data class FenQi(
    val createTime: String,
    val creater: String,
    val debugMsg: String,
    val fqNum: Int,
    val id: Int,
    val isDel: Int,
    val payAmount: Int,
    val payAmountName: String,
    val rate: String,
    val remark: String,
    val serviceAmount: Int,
    val serviceAmountName: String,
    val tipMessage: String,
    val updateTime: String,
    val updater: String,
    val version: Int,
    var check:Boolean = false
)
