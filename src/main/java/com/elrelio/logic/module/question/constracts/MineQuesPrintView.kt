/*
 * Receives one page of wrong or collected questions plus the offset it was loaded from.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.MineCollectResp
import com.elrelio.service_lib.api.bean.MineWrongResp

interface MineQuesPrintView : MVPView {
    fun provideMineWrong(data: MineWrongResp, offset: Int)
    fun provideMineCollect(data: MineCollectResp, offset: Int)
}
