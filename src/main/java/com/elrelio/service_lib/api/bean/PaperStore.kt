/*
 * A paper store entry; checked is its only mutable field and may be null.
 */
package com.elrelio.service_lib.api.bean

data class PaperStore(
    val id: Int,
    val name: String,
    val remark: String,
    val sortFlag: Int,
    val storeType: Int,
    val storeTypeName: String,
    val subject: Int,
    var checked: Boolean?
)
