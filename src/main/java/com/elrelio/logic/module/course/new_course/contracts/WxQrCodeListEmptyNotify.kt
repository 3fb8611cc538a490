/*
 * Gives the view an empty list through provideQrCodeListData, with a new ArrayList made on each
 * call.
 */
package com.elrelio.logic.module.course.new_course.contracts

internal object WxQrCodeListEmptyNotify : (CourseLiveView) -> Unit {
    override operator fun invoke(viewNotify: CourseLiveView) {
        viewNotify.provideQrCodeListData(arrayListOf())
    }
}
