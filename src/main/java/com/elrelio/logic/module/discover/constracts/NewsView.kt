/*
 * View contract that receives a news page with its total, plus error and finish signals.
 */
package com.elrelio.logic.module.discover.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.News

interface NewsView : MVPView{
    fun provideNews(list: List<News>, total: Int)
    fun provideNewsError()
    fun provideNewsFinish()
}
