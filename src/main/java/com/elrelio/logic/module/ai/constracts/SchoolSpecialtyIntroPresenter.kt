/*
 * Requests a content detail for a business type and hands its title and body text to the view.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

/**
 * 智能择校 AI目标院校-专业介绍
 */
class SchoolSpecialtyIntroPresenter(view: SchoolSpecialtyIntroView) : BaseRCPresenter<SchoolSpecialtyIntroView>(view) {

    fun fetchDetail(businessType: Int) {
        request(
            call = { ApiClient.retrofit().getQuesContentDetail(businessType) },
            success = { resp ->
                resp.data?.let {
                    // If resp.data is null, the view is never called.
                    viewNotify { provideIntroText(it.contentDetailTitle, it.contentDetail) }
                }
            }
        )
    }

}
