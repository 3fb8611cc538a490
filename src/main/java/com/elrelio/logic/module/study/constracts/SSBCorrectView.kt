/*
 * Callback through which SSBCorrectPresenter delivers the fetched SSBPG list.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.SSBPG

interface SSBCorrectView : MVPView {

    fun provideSSBPGList(pgList: List<SSBPG>)
}
