/*
 * Supplies provideQrCodeListData with a new empty list, the same update that
 * WxQrCodeListEmptyNotify makes.
 */
package com.elrelio.logic.module.course.new_course.contracts

internal object WxQrCodeListFallbackNotify : (CourseLiveView) -> Unit {
    override operator fun invoke(viewNotify: CourseLiveView) {
        viewNotify.provideQrCodeListData(arrayListOf())
    }
}
