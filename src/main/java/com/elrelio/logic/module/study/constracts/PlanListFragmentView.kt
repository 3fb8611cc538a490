/*
 * Receives the assembled mixed-type card list from the presenter for display.
 */
package com.elrelio.logic.module.study.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.basic.mvp.MVPView

interface PlanListFragmentView : MVPView {

    fun providePlanCard(data: List<MultiItemEntity>)
}
