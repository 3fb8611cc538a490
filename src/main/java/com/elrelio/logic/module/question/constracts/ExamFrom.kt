/*
 * Holds one mutable, process-wide label that any caller may read or reassign.
 */
package com.elrelio.logic.module.question.constracts

object ExamFrom {
    var EXAM_FROM = "其他"
}
