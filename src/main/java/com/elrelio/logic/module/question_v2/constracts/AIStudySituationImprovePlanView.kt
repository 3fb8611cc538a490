/*
 * View contract receiving the flattened weak-point list and the section whose purchase succeeded.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Section

interface AIStudySituationImprovePlanView : MVPView {

    fun feebleList(feeble: List<MultiItemEntity>)
    fun paySuccess(item: Section)
}
