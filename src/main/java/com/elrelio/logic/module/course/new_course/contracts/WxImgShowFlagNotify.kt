/*
 * Forwards resp.data unchanged to onQRCodeVisibility. WxImgShowFlagHiddenNotify sends a constant
 * false instead.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp

internal class WxImgShowFlagNotify(private val resp: ComResp<Boolean>) : (CourseLiveView) -> Unit {
    override operator fun invoke(viewNotify: CourseLiveView) {
        viewNotify.onQRCodeVisibility(resp.data)
    }
}
