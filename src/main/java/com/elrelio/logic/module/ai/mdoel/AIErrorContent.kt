/*
 * Error message content with an optional crm key and a nullable, mutable state flag.
 */
package com.elrelio.logic.module.ai.mdoel

data class AIErrorContent(
    val crmKey: String? = null,
    var state: Boolean? = null
) : AIContent
