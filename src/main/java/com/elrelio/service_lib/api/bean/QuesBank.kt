/*
 * Describes one question bank; only checked can change, and it starts as false for selection.
 */
package com.elrelio.service_lib.api.bean

data class QuesBank(
        val id: Int,
        val isDel: Int,
        val name: String,
        val sortFlag: Int,
        val storeType: Int,
        val storeTypeName: String,
        val subject: Int,
        var checked: Boolean = false
)
