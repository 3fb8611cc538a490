/*
 * Wraps the delete lambda as a function object; invoking it calls that lambda.
 */
package com.elrelio.logic.module.course.new_course.ui

internal class PaperRecordDeleteAction(
    private val delete: () -> Unit
) : () -> Unit {

    override fun invoke() {
        delete()
    }
}
