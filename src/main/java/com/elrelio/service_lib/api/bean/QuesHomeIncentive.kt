/*
 * Holds dialog text, a flag and a route; only actionText can change after construction.
 */
package com.elrelio.service_lib.api.bean

data class QuesHomeIncentive(
    val dialogContent: String,
    val dialogDate: String,
    val dialogFlag: Int,
    val dialogTitle: String,
    val subjectId: Int,
    val routerUrl: String,
    var actionText: String
)
