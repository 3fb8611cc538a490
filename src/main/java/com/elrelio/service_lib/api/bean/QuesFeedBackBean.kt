/*
 * Record with nullable content and audit fields; check is the only mutable field, starts false and
 * takes part in equals.
 */
package com.elrelio.service_lib.api.bean

data class QuesFeedBackBean(
        val content: String?,
        val createTime: String?,
        val createTimeName: String?,
        val creater: String?,
        val id: Int?,
        val remark: String?,
        val updateTime: String?,
        val updater: String?,
        val version: Int?,
        var check:Boolean=false
)
