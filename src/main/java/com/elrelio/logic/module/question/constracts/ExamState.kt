/*
 * Holds one app-wide mutable integer, 0 until some code reassigns it.
 */
package com.elrelio.logic.module.question.constracts

object ExamState {
    var EXAM_STATE = 0
}
