/*
 * Loads one finished paper by historyId, caches it in paperDetail and hands it to the
 * TestResultView; hasWrongQues later reads that cached copy.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.PaperDetail
import com.elrelio.service_lib.client.ApiClient

class TestResultPresenter(view: TestResultView) : BaseRCPresenter<TestResultView>(view) {
  var historyId: Int = 0
  /**
   * Null until preparePaperDetail succeeds, so hasWrongQues returns false before then.
   */
  var paperDetail: PaperDetail? = null

  fun preparePaperDetail() {
    request({
      ApiClient.retrofit().historyPaper(historyId)
    }, { resp ->
      paperDetail = resp.data
      viewNotify {
        providePaperDetail(resp.data)
      }
    })
  }

  // True when some answered question has an answer that differs from the correct one
  fun hasWrongQues(): Boolean {
    // An option with sign "A" and userSign "B" makes this true; an option with an empty userSign
    // never does.
    return paperDetail?.titleList?.any { title ->
      title.quesList.any { ques ->
        ques.answerList.any { ans ->
          ans.userSign.isNotEmpty() && ans.sign != ans.userSign
        }
      }
    } == true
  }
}
