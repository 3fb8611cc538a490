/*
 * Fetches the history list, converts the response data with toAISessionHistoryList, and gives the
 * result to the view.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.logic.module.ai.mdoel.toAISessionHistoryList
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

/**
 * history
 */
class SessionHistoryPresenter(view: SessionHistoryView) : BaseRCPresenter<SessionHistoryView>(view) {

   fun fetchList(){
       request(
           call = { ApiClient.retrofit().getHistoryList() },
           success = { resp ->
               resp.data?.let {
                   // Nothing reaches the view when resp.data is null.
                   viewNotify { provideList(it.toAISessionHistoryList()) }
               }
           }
       )
   }

}
