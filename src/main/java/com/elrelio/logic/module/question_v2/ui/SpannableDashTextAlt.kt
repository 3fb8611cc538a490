/*
 * Supplies the fixed "--" placeholder text, identical on every call.
 */
package com.elrelio.logic.module.question_v2.ui

internal object SpannableDashTextAlt : () -> String {
    override fun invoke(): String {
        return "--"
    }
}
