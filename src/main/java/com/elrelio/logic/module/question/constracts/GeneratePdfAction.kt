/*
 * A callback for PDF generation that does nothing when invoked.
 */
package com.elrelio.logic.module.question.constracts

/**
 * 生成PDF时使用的空回调
 */
object GeneratePdfAction : () -> Unit {
    override fun invoke() {
    }
}
