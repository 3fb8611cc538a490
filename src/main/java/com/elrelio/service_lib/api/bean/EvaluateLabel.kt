/*
 * Plain data holder pairing a label's display name with its integer type code.
 */
package com.elrelio.service_lib.api.bean

data class EvaluateLabel(
    val labelName: String,
    val labelType: Int
)
