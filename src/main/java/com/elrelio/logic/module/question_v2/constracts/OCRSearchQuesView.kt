/*
 * Callbacks that show the searched picture, the matched question list, or an empty state.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.module.question_v2.model.QuestionModel

/**
 * OCR查题 结果展示
 */
interface OCRSearchQuesView:MVPView{
    fun provideQuesPic(picPath:String)
    fun provideSearchResult(quesList: List<QuestionModel>)
    fun provideEmpty()
}
