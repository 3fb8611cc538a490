/*
 * Callbacks the screen uses to show update time, estimated scores, AI study info, special sorting
 * and payment results.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.module.question_v2.utils.ESEntity
import com.elrelio.service_lib.api.bean.AIDXStudy
import com.elrelio.service_lib.api.bean.SSADiagnoseSpecial
import com.elrelio.service_lib.api.bean.Section

// 小模考 接口
interface SSAActivityView :MVPView{
    fun provideLastUpdate(lastTime: String?)
    fun provideEstimateScore(predictScore: List<ESEntity>, schoolInfo: HashMap<String, out Any?>)
    fun provideAIInfo(aidxStudy: AIDXStudy?, genFlag: Int)
    fun bindClick(choiceSchoolRouterPath: String?)
    /**
     * Takes a genFlag, as provideAIInfo does.
     */
    fun showError(genFlag: Int)
    fun provideSpecialTreeOrderSort(subject: Int, sortWay: Int)
    fun showDoctorDialog(data: SSADiagnoseSpecial?)
    fun paySuccess(item: Section)
    /**
     * The total score comes with a flag choosing whether to animate it.
     */
    fun provideTotalEstimatedScore(needAnimation: Boolean, entity: ESEntity)
}
