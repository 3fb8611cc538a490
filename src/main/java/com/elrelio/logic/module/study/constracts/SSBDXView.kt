/*
 * Callback through which SSBDXPresenter delivers the fetched SSBDX list.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.SSBDX

interface SSBDXView :MVPView{

    fun provideSSBDXList(dxList: List<SSBDX>)
}
