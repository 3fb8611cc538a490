/*
 * Callbacks through which the collected-questions presenter delivers a result page, the
 * checked-name tip and the tree.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.KnowSpecialTree
import com.elrelio.service_lib.api.bean.MineCollectResp

interface MineCollectQuesView : MVPView {
    fun provideMineCollect(data: MineCollectResp, offset: Int)
    fun viewTips(name:String)
    fun collectSpecialTree(collectSpecialTreeList: List<KnowSpecialTree>)
}
