/*
 * Sends a constant false to onQRCodeVisibility and needs no response data.
 */
package com.elrelio.logic.module.course.new_course.contracts

internal object WxImgShowFlagHiddenNotify : (CourseLiveView) -> Unit {
    override operator fun invoke(viewNotify: CourseLiveView) {
        viewNotify.onQRCodeVisibility(false)
    }
}
