/*
 * Wraps a delete callback as a no-argument function object that just runs it.
 */
package com.elrelio.logic.module.course.new_course.ui

internal class PaperRecordDeleteAction(val delete:()->Unit) : () -> Unit {
    override fun invoke() {
        delete.invoke()
    }
}
