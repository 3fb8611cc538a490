/*
 * Handles the course auth dialog's action: a non-empty limit-buy URL is routed to first, and in
 * either case the dialog is dismissed.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elrelio.logic.module.course.ui.CourseAuthDialog
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.Sku

internal class AuthDialogAction(
    private val sku: Sku,
    private val dialog: CourseAuthDialog
) : () -> Unit {

    override fun invoke() {
        if (sku.limitBuyUrl.isEmpty()) {
            dialog.dismiss()
        }
        if (sku.limitBuyUrl.isNotEmpty()) {
            MbaRouter.routerWithUrl(sku.limitBuyUrl)
            dialog.dismiss()
        }
    }
}
