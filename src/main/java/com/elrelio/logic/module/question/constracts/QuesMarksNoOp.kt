/*
 * Function object that accepts a marks string and ignores it.
 */
package com.elrelio.logic.module.question.constracts

internal object QuesMarksNoOp : (String) -> Unit {
    override fun invoke(value: String) {
        // do nothing
    }
}
