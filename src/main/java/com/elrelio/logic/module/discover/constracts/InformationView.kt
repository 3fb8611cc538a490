/*
 * View contract that receives the news category list for display.
 */
package com.elrelio.logic.module.discover.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.NewsType

interface InformationView: MVPView{
    fun provideNewsType(data: List<NewsType>)
}
