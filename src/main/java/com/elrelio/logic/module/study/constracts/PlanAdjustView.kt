/*
 * Callbacks the presenter uses to deliver items, confirm saving and close.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.basic.mvp.MVPView

interface PlanAdjustView: MVPView{
    fun provideJoinList(list:List<Pair<String,String>>)
    fun sortSuccess()
    fun finish()
}
