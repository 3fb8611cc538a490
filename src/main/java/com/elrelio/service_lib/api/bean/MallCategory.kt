/*
 * Plain record of one mall category with its flag and sort fields.
 */
package com.elrelio.service_lib.api.bean

data class MallCategory(
    var categoryName: String,
    var id: Int,
    var isDel: Int,
    var majorFlag: Int,
    var putaway: Int,
    var remark: String,
    var sortFlag: Int
)
