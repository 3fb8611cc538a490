/*
 * Loads the mini-program list for a study-tool screen, from the local cache and from the network,
 * and passes each result to the view.
 */
package com.elrelio.logic.module.discover.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.service_lib.api.bean.MiniProgram

class DiscoveryStudyToolPresenter(viewStudy: DiscoveryStudyToolView) : BaseRCPresenter<DiscoveryStudyToolView>(viewStudy) {
    /**
     * Holds the last network result and stays null until miniProgramsNet succeeds, because the
     * cache path never sets it.
     */
    var dataMiniPrograms:List<MiniProgram>? = null
    fun miniProgramsCache(){
        cache(ApiCache.MINI_PROGRAM_LIST, success = { resp->
            viewNotify { provideMiniPrograms(resp.data) }
        })
    }

    fun miniProgramsNet(){
        netDiffCache(ApiCache.MINI_PROGRAM_LIST,success = {resp, isNet  ->
            dataMiniPrograms = resp.data
            // Only refresh the view when the data differs from the cached copy
            if(isNet == true){
                viewNotify { provideMiniPrograms(resp.data) }
            }
        })
    }



}
