/*
 * Keeps a fetched section response and, when applied to a CourseLiveView, hands its resp.data to
 * provideSectionDetail.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.LiveSection

internal class SectionDetailSuccessNotify(
    private val resp: ComResp<LiveSection>
) : (CourseLiveView) -> Unit {
    override operator fun invoke(viewNotify: CourseLiveView) {
        viewNotify.provideSectionDetail(resp.data)
    }
}
