/*
 * Event carrying a question id together with its paper and child indexes.
 */
package com.elrelio.logic.module.question.constracts

data class BackExamEvent(val quesId: Int, val paperIndex: Int, val childIndex: Int)
