/*
 * Fetches correction statistics and a paged change-log list from the API and hands each response's
 * data to the bound view, and can reload both on resume.
 */
package com.elrelio.logic.module.correct.constacts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class CorrectionCountPresenter(mvpView: CorrectionCountMvpView):BaseRCPresenter<CorrectionCountMvpView>(mvpView){

    /**
     * Only onResume reads this and clears it; nothing in this class sets it to true.
     */
    var needRefresh : Boolean = false

    fun fetchStatisticsDetails(){
        request({ApiClient.retrofit().aiPGChangeLogShow()},{
            viewNotify { provideDetails(it.data) }
        })
    }

    fun fetchList(offset:Int){
        request({ApiClient.retrofit().aiPGChangeLogPage(offset)},{
            viewNotify { provideList(it.data.list.toMutableList()) }
        })
    }

    override fun onResume() {
        super.onResume()
        if (needRefresh) {
            fetchStatisticsDetails()
            fetchList(0)
            // It is cleared after both requests are issued, so later resumes skip the reload until
            // it is set again.
            needRefresh = false
        }
    }
}
