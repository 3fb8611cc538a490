/*
 * Contract for turning OCR search results into question page models and refreshing
 * parent-question, child-question and video state by id. The empty companion object gives factory
 * functions a place to attach as extensions.
 */
package com.elrelio.logic.module.question_v2.utils

import com.elrelio.logic.module.question_v2.model.OcrResultQuesModel
import com.elrelio.logic.module.question_v2.model.QuestionModel
import com.elrelio.logic.module.question_v2.viewmodel.QuestionState

interface OCRSearchResultProcessor {

    fun fetchQuesModel(): List<OcrResultQuesModel>
    /**
     * 用于生成出选择数据
     *
     */
    fun generatePageModel() : List<QuestionModel>
    /**
     * 用于刷新题目状态， 父题状态及子题状态
     *
     */
    fun handleQuesState(quesId: Int): QuestionState
    /**
     * 用于刷新子题状态，
     *
     */
    fun handleChildQuestion(quesId: Int, childId: Int): QuestionState
    /**
     * 视频状态
     *
     */
    fun updateVideoState(skuId: Int)

    companion object
}
