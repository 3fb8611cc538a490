/*
 * Loads a subject's random-practice papers and switches to the chosen one, passing each server
 * outcome to a SwitchRandomBankView; both requests read subjectId, so set it first.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.http.HttpError
import com.elrelio.service_lib.api.bean.ChangeRandomPracticeReq
import com.elrelio.service_lib.client.ApiClient

class SwitchRandomBankPresenter(view: SwitchRandomBankView) : BaseRCPresenter<SwitchRandomBankView>(view) {
  /**
   * Starts at -1; each request sends whatever value is set when it is called.
   */
  var subjectId: Int = -1

  fun getRandomPracticeList() {
    request({
      ApiClient.retrofit().randomPracticeList(subjectId)
    }, { resp ->
      viewNotify {
        provideRandomPracticeListSuccess(resp.data)
      }
    }, { e: HttpError ->
      viewNotify {
        provideRandomPracticeListError()
      }
    })
  }

  fun changeRandomPractice(paperId: Int) {
    request({
      ApiClient.retrofit().changeRandomPractice(ChangeRandomPracticeReq(paperId, subjectId))
    }, { resp ->
      viewNotify {
        // Reports the paperId that was sent, not data taken from the response.
        provideChangeRandomPracticeSuccess(paperId)
      }
    }, { e: HttpError ->
      viewNotify {
        provideChangeRandomPracticeError()
      }
    })
  }
}
