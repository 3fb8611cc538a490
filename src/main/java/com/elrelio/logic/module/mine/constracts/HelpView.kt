/*
 * View contract that receives the common help questions loaded by HelpPresenter.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.HelpQues

interface HelpView:MVPView {

    fun provideCommonQues(questions:List<HelpQues>)
}
