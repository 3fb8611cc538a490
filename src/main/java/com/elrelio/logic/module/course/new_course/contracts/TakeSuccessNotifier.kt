/*
 * Builds a view action that reports a successful coupon claim for the given position.
 */
package com.elrelio.logic.module.course.new_course.contracts

internal class TakeSuccessNotifier(
        private val position: Int
) : (CoursePurchaseView) -> Unit {
    override fun invoke(view: CoursePurchaseView) = view.takeSuccess(position)
}
