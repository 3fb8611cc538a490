/*
 * Wraps a single integer plan status value and carries no logic.
 */
package com.elrelio.service_lib.api.bean

data class AIAnswerDxPlanStatus(
    val dxplanStatus: Int
)
