/*
 * Generated plan message content whose mutable status holds an AIGeneratePlanStatus code.
 */
package com.elrelio.logic.module.ai.mdoel

data class AIGeneratedPlan(
    var status: Int
) : AIContent
