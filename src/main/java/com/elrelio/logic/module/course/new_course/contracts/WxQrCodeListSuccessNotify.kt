/*
 * Passes the fetched TeacherWXQrCode list in resp.data straight to provideQrCodeListData. The
 * empty and fallback objects pass an empty list instead.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.TeacherWXQrCode

internal class WxQrCodeListSuccessNotify(
    private val resp: ComResp<List<TeacherWXQrCode>>
) : (CourseLiveView) -> Unit {
    override operator fun invoke(viewNotify: CourseLiveView) {
        viewNotify.provideQrCodeListData(resp.data)
    }
}
