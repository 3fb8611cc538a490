/*
 * Callbacks the presenter uses to give the view its tree entities and predicted score, and to send
 * a chosen knowledge special either to a tips dialog or to its details.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.module.question_v2.utils.ESEntity
import com.elrelio.logic.module.question_v2.utils.ESKnowSpecial
import com.elrelio.service_lib.api.bean.SSADegreeTrendResult

interface SSAFragmentView : MVPView {

    fun goDetails(knowledgeId: String)

    fun provideKnowSpecial(data: MutableList<ESKnowSpecial>)

    fun providePredictScore(entity: ESEntity?, progress: String, aiDiagnoseShow: Boolean?)

    fun showTipsDialog(knowledgeId: Long, result: SSADegreeTrendResult)

}
