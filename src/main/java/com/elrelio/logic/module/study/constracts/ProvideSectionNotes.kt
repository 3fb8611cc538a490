/*
 * Wraps a finished section-notes response and, when applied, passes only its data payload to the
 * view, not the ComResp envelope itself.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.SectionNoteResp

internal class ProvideSectionNotes(
    private val resp: ComResp<SectionNoteResp>,
) : (PlanPlayerView) -> Unit {

    override fun invoke(view: PlanPlayerView) {
        view.provideSectionNotes(resp.data)
    }
}
