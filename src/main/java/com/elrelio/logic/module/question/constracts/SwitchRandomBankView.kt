/*
 * Success and failure callbacks through which SwitchRandomBankPresenter reports the paper list and
 * paper-switch results to a screen.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.sys.base.BaseMVPView
import com.elrelio.service_lib.api.bean.RandomPractice

interface SwitchRandomBankView : BaseMVPView {
  fun provideRandomPracticeListSuccess(data: List<RandomPractice>)

  fun provideRandomPracticeListError()

  fun provideChangeRandomPracticeSuccess(paperId: Int)

  fun provideChangeRandomPracticeError()
}
