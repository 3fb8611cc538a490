/*
 * Holds one global mutable exam type that any code may reassign.
 */
package com.elrelio.logic.module.question.constracts

object ExamType {
    /**作业类型 100*/
    var EXAM_TYPE = 100
}
