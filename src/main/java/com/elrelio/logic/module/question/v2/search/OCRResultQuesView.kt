/*
 * Callbacks through which the OCR result presenter pushes question content, options, analysis,
 * video, child questions and collect state to its screen.
 */
package com.elrelio.logic.module.question.v2.search

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Option
import com.elrelio.service_lib.api.bean.QuesChild
import com.elrelio.service_lib.api.bean.QuesDetail
import com.elrelio.service_lib.api.bean.QuesVideo

/**
 * Empty default bodies let each screen override only the callbacks it uses.
 */
interface OCRResultQuesView : MVPView{
    fun provideQuesTopicData(
        content: String,
        quesType: Int,
        subject: String,
        canSplit: Boolean
    ) {}


    fun provideQuesOptionData(option: MutableList<Option>, right: String, index: Int = 0, size: Int = 0) {}

    fun provideIndicatorTextData(
        textIdList: List<Int>
    ) {}
    fun provideQuesAnalyzeData(detail: QuesDetail) {}

    fun provideSmallQuesTopic(content: String){}
    /**
     * An overload of the QuesDetail version, taking analysis for a single child question.
     */
    fun provideQuesAnalyzeData(detail: QuesChild) {}

    /**
     * This has no default body, so every implementer must handle video data.
     */
    fun provideQuesVideo(analysisVideo: QuesVideo?)

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun provideChildData(childList: MutableList<QuesChild>){}

    fun provideCollect(id: Int, isCollect: Boolean){}
}
