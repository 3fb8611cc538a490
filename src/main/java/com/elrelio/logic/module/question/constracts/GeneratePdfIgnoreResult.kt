/*
 * A String callback that discards the HTML it receives.
 */
package com.elrelio.logic.module.question.constracts

/**
 * 忽略结果的action
 */
object GeneratePdfIgnoreResult : (String) -> Unit {
    override fun invoke(html: String) {
    }
}
