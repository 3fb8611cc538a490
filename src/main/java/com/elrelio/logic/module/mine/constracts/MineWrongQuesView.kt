/*
 * Callbacks through which MineWrongQuesPresenter delivers wrong-question pages, load failures, the
 * knowledge tree, and the joined names of the selected leaves.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.KnowSpecialTree
import com.elrelio.service_lib.api.bean.MineWrongResp

interface MineWrongQuesView : MVPView {

    /**全部错题本**/
    fun provideMineWrong(data: MineWrongResp, offset: Int)

    fun provideMineWrongError()

    fun wrongSpecialTree(wrongSpecialTreeList: List<KnowSpecialTree>)

    fun viewTips(name: String)

}
