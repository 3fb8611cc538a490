/*
 * Receives the section list with its initial scroll index, and the chosen section ids with their
 * formatted total duration.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.basic.mvp.MVPView

interface ChooseLPSectionView : MVPView {
    fun provideList(list: List<LPSectionEntity>, scrollIndex: Int)
    fun provideCheckInfo(ids: ArrayList<Int>, formatInfo: String)
}
