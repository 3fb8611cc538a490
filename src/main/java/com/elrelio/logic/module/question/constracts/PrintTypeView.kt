/*
 * View callback that receives a possibly null list of sort types.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.SortType

interface PrintTypeView : MVPView {
    fun provideStoreType(data: List<SortType>?)
}
