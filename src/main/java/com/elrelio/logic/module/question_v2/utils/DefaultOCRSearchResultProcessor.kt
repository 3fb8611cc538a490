/*
 * Turns a fixed list of search results into page models and the question states that the pages
 * show. generatePageModel must run first, because it fills quesModelList, which child models
 * search lazily through findParentModel. handleQuesState returns a child-list state for a question
 * that has children and a resolve state otherwise. handleChildQuestion resolves one child.
 * updateVideoState changes the video objects inside searchQues in place, so states built after it
 * see the purchase.
 */
package com.elrelio.logic.module.question_v2.utils

import com.elrelio.logic.module.question_v2.model.OcrResultChildQuesModel
import com.elrelio.logic.module.question_v2.model.OcrResultQuesModel
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionModel
import com.elrelio.logic.module.question_v2.viewmodel.QuestionBasic
import com.elrelio.logic.module.question_v2.viewmodel.QuestionOption
import com.elrelio.logic.module.question_v2.viewmodel.QuestionState
import com.elrelio.service_lib.api.bean.QuesChild
import com.elrelio.service_lib.api.bean.QuesDetail

/**
 * 搜题结果的默认处理
 */
internal class DefaultOCRSearchResultProcessor(
    private val searchQues: List<QuesDetail>
) : OCRSearchResultProcessor {

    /**
     * Replaced on every generatePageModel call, and handed out as-is by fetchQuesModel.
     */
    private val quesModelList = arrayListOf<OcrResultQuesModel>()

    override fun generatePageModel(): List<QuestionModel> {
        // One model per result, in the same order, carrying the id, type and collect flag.
        val resultModel = searchQues.map {
                OcrResultQuesModel(
                    it.id,
                    it.quesType,
                    it.userCollect
                )
            }
        quesModelList.clear()
        quesModelList.addAll(resultModel)
        return resultModel
    }

    override fun handleQuesState(quesId: Int): QuestionState {
        // An id that is not among the results yields INIT.
        val quesData = searchQues.find { it.id == quesId }
            ?: return QuestionState.INIT
        // A question with at least one child never gets a resolve state of its own.
        if (quesData.childList.isNotEmpty()) {
            val childCount = quesData.childList.size
            // Each child gets its position and the total count; for example, 3 children get
            // indices 0, 1 and 2 with count 3. A null collect flag becomes false.
            return QuestionState.QuesChildState(
                quesData.asQuestionBasic(),
                quesData.childList.mapIndexed { index, model ->
                    OcrResultChildQuesModel(index, childCount, model.id, model.quesType, model.userCollect ?: false, false)
                        .apply {
                            parentId = quesId
                            // The lookup runs at call time, so it sees quesModelList as of the
                            // latest generatePageModel.
                            findParentModel = {
                                quesModelList.find {
                                    it.questionId == quesId
                                }
                            }
                        }
                },
                0,
                quesStoreType = QuesStoreType.STORE_TYPE_SEARCH
            )
        }
        return QuestionState.QuesResolveState(
            quesId,
            quesData.asQuestionBasic(),
            quesData.asQuestionOption(),
            quesData.analysis,
            quesData.paperName,
            quesData.compatibleKnowName(),
            false,
            quesData.analysisVideo,
            quesData.stepAnalysisList,
            null,
            quesData.subject
        )
    }

    /**
     * If either the parent or the child id is missing, the result is INIT.
     */
    override fun handleChildQuestion(quesId: Int, childId: Int): QuestionState =
        searchQues.find { it.id == quesId }
            ?.childList?.find { it.id == childId }?.let {
                QuestionState.QuesResolveState(
                    childId,
                    it.asQuestionBasic(),
                    it.asQuestionOption(),
                    it.analysis,
                    it.paperName ?: "",
                    it.compatibleKnowName(),
                    false,
                    it.analysisVideo,
                    it.stepAnalysisList,
                    null,
                    it.subject?.toString()
                )
            } ?: QuestionState.INIT

    /**
     * Every parent analysis video and child question video whose skuId matches is marked bought.
     */
    override fun updateVideoState(skuId: Int) {
        searchQues.forEach {
            it.analysisVideo?.let { video ->
                if (video.skuId == skuId) {
                    video.isBuy = true
                }
            }
            it.childList.forEach { child ->
                child.quesVideo?.let { video ->
                    if (video.skuId == skuId) {
                        video.isBuy = true
                    }
                }
            }
        }
    }

    /**
     * Returns the same list instance that generatePageModel refills.
     */
    override fun fetchQuesModel(): List<OcrResultQuesModel> = quesModelList


    /**
     * Null names become empty strings, and a null difficulty level becomes 0.
     */
    private fun QuesDetail.asQuestionBasic() = QuestionBasic(
        questionName = paperName,
        topicContent = content,
        questionTypeName = quesSubTypeName ?: "",
        optionList = optionList,
        splitQuesRouter = splitQuesRouter,
        parentQuesType = quesType,
        isCollect = userCollect,
        difficultyLevel = difficultyLevel ?: 0,
        difficultyName = difficultyName ?: ""
    )

    /**
     * Input is always disabled, and the accuracy number is passed on as its string form.
     */
    private fun QuesDetail.asQuestionOption() = QuestionOption(
        optionList = optionList,
        right = sign,
        userSign = userSign,
        excludeList = arrayListOf(),
        timeLong = timeLong,
        accuracyNum = accuracyNum.toString(),
        errorLikelyOption = errorLikelyOption,
        scoreAvg = scoreAvgName ?: "",
        scoreMax = scoreMaxName ?: "",
        score = scoreName ?: "",
        isSearchCollection = true
    )

    /**
     * A null userSign becomes an empty string, and no score fields are set for a child.
     */
    private fun QuesChild.asQuestionOption() = QuestionOption(
        optionList = optionList,
        right = sign,
        userSign = userSign ?: "",
        excludeList = arrayListOf(),
        timeLong = timeLong,
        accuracyNum = accuracyNum.toString(),
        errorLikelyOption = errorLikelyOption,
        isSearchCollection = true
    )

    /**
     * Children carry no difficulty data, so a fixed level of 0 and an empty name are used.
     */
    private fun QuesChild.asQuestionBasic() = QuestionBasic(
        questionName = paperName ?: "",
        topicContent = content ?: "",
        questionTypeName = quesSubTypeName ?: "",
        difficultyLevel = 0,
        difficultyName = "",
        optionList = optionList,
        splitQuesRouter = splitQuesRouter,
        parentQuesType = quesType
    )
}
