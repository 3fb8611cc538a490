/*
 * Holds a view action that calls processPaySuccess on the purchase screen.
 */
package com.elrelio.logic.module.course.new_course.contracts

internal val PaySuccessNotifier: (CoursePurchaseView) -> Unit = { it.processPaySuccess() }
