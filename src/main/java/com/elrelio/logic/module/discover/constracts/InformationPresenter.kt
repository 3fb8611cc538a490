/*
 * Fetches news categories through cacheAndNet, keeps the latest list in data and sends it to the
 * view on every onSuccess.
 */
package com.elrelio.logic.module.discover.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.service_lib.api.bean.NewsType

class InformationPresenter(view: InformationView) : BaseRCPresenter<InformationView>(view){
    var data:List<NewsType>? = null

    fun newsType(){
        cacheAndNet(ApiCache.NEWS_TYPE, success = { resp->

            data = resp.data
            viewNotify { provideNewsType(resp.data) }
        })
    }
}
