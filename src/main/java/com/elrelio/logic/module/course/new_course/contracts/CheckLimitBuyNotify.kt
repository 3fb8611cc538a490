/*
 * Invoking it with a purchase view hands the stored Sku to setupAuthDialog and does nothing else.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.Sku

class CheckLimitBuyNotify(private val sku: Sku) : Function1<CoursePurchaseView, Unit> {

    override fun invoke(viewNotify: CoursePurchaseView) = viewNotify.setupAuthDialog(sku)

}
