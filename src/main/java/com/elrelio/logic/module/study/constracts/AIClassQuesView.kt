/*
 * Callback contract a presenter uses to push AI-class question results to its screen:
 * special-knowledge data arrives with its config, while exam, diagnosis, finish and config results
 * arrive separately, along with loading and error states.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.AIClassQuesConfigBean
import com.elrelio.service_lib.api.bean.AistDiagnoseBean
import com.elrelio.service_lib.api.bean.AistFinishEndBean
import com.elrelio.service_lib.api.bean.AistKnowExamBean
import com.elrelio.service_lib.api.bean.AistKnowSpecialBean

interface AIClassQuesView: MVPView {
    fun aistKnowSpecial(body: AistKnowSpecialBean, config: AIClassQuesConfigBean)

    fun aistKnowExam(body: AistKnowExamBean)
    fun aistDiagnose(body: AistDiagnoseBean)
    fun aistFinishEnd(body: AistFinishEndBean?)
    fun aistConfig(configBean: AIClassQuesConfigBean)
    fun showLoading(any: String)
    fun showError()
}
