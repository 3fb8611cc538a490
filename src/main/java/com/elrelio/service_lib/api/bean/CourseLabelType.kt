/*
 * Plain record pairing a numeric label type with its display name.
 */
package com.elrelio.service_lib.api.bean

data class CourseLabelType(
    val labelType: Int,
    val labelName: String
)
