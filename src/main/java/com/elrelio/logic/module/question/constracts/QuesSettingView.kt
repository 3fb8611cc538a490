/*
 * These are the callbacks for a question-bank settings screen. They deliver multi-type label
 * items, package and footer entries, a title, guide text and the raw bank list, plus a signal that
 * loading special knowledge failed.
 */
package com.elrelio.logic.module.question.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.QuesBankLable
import com.elrelio.service_lib.api.bean.SpecialKnowHeadAndFoot

interface QuesSettingView : MVPView {
    fun provideLabelData(data: List<MultiItemEntity>)
    fun providePakeageData(data: List<SpecialKnowHeadAndFoot>)
    fun provideTitle(name: String)
    fun provideGuide(guide: String)

    /**
     * 题库API返回的数据
     */
    fun provideQuesBank(data: List<QuesBankLable>)

    fun provideSpecialKnowError()

    fun provideFootData(data: List<SpecialKnowHeadAndFoot>)
}
