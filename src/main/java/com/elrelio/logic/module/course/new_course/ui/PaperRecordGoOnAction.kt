/*
 * Wraps a continue callback as a no-argument function object that just runs it.
 */
package com.elrelio.logic.module.course.new_course.ui

internal class PaperRecordGoOnAction(val goOn:()->Unit) : () -> Unit {
    override fun invoke() {
        goOn.invoke()
    }
}
