/*
 * Loads one page of news for a category from the network and reports success, error and finish to
 * the view as separate callbacks.
 */
package com.elrelio.logic.module.discover.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.service_lib.api.bean.NewsResp

class NewsPresenter(view: NewsView) : BaseRCPresenter<NewsView>(view) {
    var data:NewsResp? = null
    var newsType:Int = 0
    var newsName:String = ""
    /**
     * Paging start, set by the caller before news(); each request asks for 10 items from this
     * offset.
     */
    var offset:Int = 0


    fun news(){
        net(ApiCache.NEWS(newsType, offset = offset,PAGE_SIZE), success = { resp->
            data = resp.data
            viewNotify { provideNews(resp.data.list,resp.data.total) }
        }, error = {
            viewNotify { provideNewsError() }
        },finish = {
            viewNotify { provideNewsFinish() }
        })
    }

    companion object{
        const val PAGE_SIZE = 10
    }


}
