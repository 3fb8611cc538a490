/*
 * Receives a page of correction records or a load failure from the list presenter.
 */
package com.elrelio.logic.module.correct.constacts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Correct

interface CorrectListView: MVPView {

    fun provideData(data: List<Correct>, isMoreData: Boolean, isRefresh: Boolean)

    fun provideDataError()
}
