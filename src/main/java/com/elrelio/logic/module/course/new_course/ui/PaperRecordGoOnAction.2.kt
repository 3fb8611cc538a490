/*
 * Wraps the continue lambda as a function object; invoking it calls that lambda.
 */
package com.elrelio.logic.module.course.new_course.ui

internal class PaperRecordGoOnAction(
    private val goOn: () -> Unit
) : () -> Unit {

    override fun invoke() {
        goOn()
    }
}
