/*
 * Describes a form history entry; every field except userSign has a default, so userSign must
 * always be passed.
 */
package com.elrelio.service_lib.api.bean

data class SchoolFormItem(
    val historyId: Int = 0,
    val quesBusinessType: Int = 0,
    val quesBusinessTypeName: String = "",
    val editFlag: Boolean = true,
    var userSign: String
)
