/*
 * Holds a view action that calls processPaySuccess; PaySuccessAfterDelay hands it to the
 * presenter.
 */
package com.elrelio.logic.module.course.new_course.contracts

internal val PaySuccessNotifierAfterDelay: (CoursePurchaseView) -> Unit = { it.processPaySuccess() }
