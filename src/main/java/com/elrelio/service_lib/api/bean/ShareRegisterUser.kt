/*
 * Holds one registered user's fields as read-only values, with value equality and copy from the
 * data class.
 */
package com.elrelio.service_lib.api.bean

data class ShareRegisterUser(
    val id: Long,
    val mobileDim: String,
    val nickname: String,
    val registerTime: String,
    val registerTimeName: String,
    val remark: String,
    val userid: String,
    val year: String
)
