/*
 * Integer print-mode flags: TRUE is 0 for answers with explanations, TEST is 1 for questions only.
 */
package com.elrelio.logic.module.question.constracts

object PaperPrintType{
    /**
     * 打印答案和解析
     */
    const val TRUE = 0

    /**
     * 打印试题
     */
    const val TEST = 1
}
