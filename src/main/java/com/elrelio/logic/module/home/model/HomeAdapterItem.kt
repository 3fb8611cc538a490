/*
 * Common contract for home adapter rows; isDiff reports no difference by default.
 */
package com.elrelio.logic.module.home.model

interface HomeAdapterItem<E> {
    val item:E?
    val firstItem:Boolean
    val lastItem:Boolean
    val viewItemType: ViewItemType

    fun isDiff(inData: E):Boolean{
        return false
    }
}
