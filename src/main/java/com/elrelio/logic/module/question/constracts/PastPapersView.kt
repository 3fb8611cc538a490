package com.elrelio.logic.module.question.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.PaperSection
import com.elrelio.service_lib.api.bean.PaperStore

/**
 * Callbacks from PastPapersPresenter: a store header that is null when there is at most one store,
 * the paper list, and a one-row refresh.
 */
interface PastPapersView : MVPView {
    //试卷合集头数据
    fun provideFirstPaperStore(store: PaperStore?)

    //试卷列表数据
    fun providePaperList(data: MutableList<PaperSection>)

    //刷新数据
    fun refreshPaperItem(index: Int)
}
