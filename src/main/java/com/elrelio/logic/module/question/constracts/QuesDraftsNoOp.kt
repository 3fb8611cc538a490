/*
 * Function object that accepts a drafts string and ignores it.
 */
package com.elrelio.logic.module.question.constracts

internal object QuesDraftsNoOp : (String) -> Unit {
    override fun invoke(value: String) {
        // do nothing
    }
}
