/*
 * Picks one of two view updates from a single shopping-cart response: the full item list when a
 * dialog is wanted, or only whether any item exists.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.LiveShoppingCart

internal class ShoppingCartNotify(
    private val showDialog: Boolean,
    private val resp: ComResp<LiveShoppingCart>
) : (CourseLiveView) -> Unit {
    override operator fun invoke(viewNotify: CourseLiveView) {
        // When showDialog is false, only resp.data.hasItem reaches the view and itemList is never
        // read.
        if (showDialog) {
            viewNotify.provideShoppingCartList(resp.data.itemList)
        } else {
            viewNotify.onShoppingCartVisibility(resp.data.hasItem)
        }
    }
}
