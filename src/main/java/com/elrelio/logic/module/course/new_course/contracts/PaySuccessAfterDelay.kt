/*
 * A no-argument callback that, each time it is invoked, passes the pay-success view action through
 * the presenter's viewNotify.
 */
package com.elrelio.logic.module.course.new_course.contracts

internal class PaySuccessAfterDelay(
        private val presenter: CoursePurchasePresenter
) : () -> Unit {
    override fun invoke() {
        presenter.viewNotify(PaySuccessNotifierAfterDelay)
    }
}
