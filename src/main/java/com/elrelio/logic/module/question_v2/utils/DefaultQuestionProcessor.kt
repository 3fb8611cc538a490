/*
 * Turns one loaded question detail and its entries in the answer cache into the view states the
 * question screens draw, and writes user actions back into that cache: option picks, exclusions,
 * doubt flags and subjective answers. Read paths build a QuestionBasic and a QuestionOption from
 * quesDetail and the cached answer. They then wrap these as an answer state, a resolve state or a
 * child-list state, chosen by isFromResolve and the store type. Write paths only change entries
 * that find already returns and never create one. A child question is addressed as (parent id,
 * child id) and the parent itself as (id, -1).
 */
package com.elrelio.logic.module.question_v2.utils

import android.text.TextUtils
import com.elneren.common.util.logD
import com.elrelio.logic.module.question_v2.model.AnswerCache
import com.elrelio.logic.module.question_v2.model.ClozeAnswerEntity
import com.elrelio.logic.module.question_v2.model.ClozeQuesModel
import com.elrelio.logic.module.question_v2.model.MakeQuesMode
import com.elrelio.logic.module.question_v2.model.NO_CHILD_QUES_ID
import com.elrelio.logic.module.question_v2.model.QuesAnswerEntity
import com.elrelio.logic.module.question_v2.model.QuesOptionEntity
import com.elrelio.logic.module.question_v2.model.QuesShareEntity
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionModel
import com.elrelio.logic.module.question_v2.model.SmallQuestionModel
import com.elrelio.logic.module.question_v2.model.isChoiceQuesType
import com.elrelio.logic.module.question_v2.model.isCollectionAndSearch
import com.elrelio.logic.module.question_v2.model.isSubjectivityQuesType
import com.elrelio.logic.module.question_v2.model.isWritingSB
import com.elrelio.logic.module.question_v2.viewmodel.QuesComment
import com.elrelio.logic.module.question_v2.viewmodel.QuesCommentReply
import com.elrelio.logic.module.question_v2.viewmodel.QuestionBasic
import com.elrelio.logic.module.question_v2.viewmodel.QuestionOption
import com.elrelio.logic.module.question_v2.viewmodel.QuestionState
import com.elrelio.service_lib.api.bean.QuesChild
import com.elrelio.service_lib.api.bean.QuesDetail
import com.elrelio.service_lib.api.bean.QuestionCommentBean

/**
 * 刷题模块处理类,用于处理通用逻辑
 * 1. 内存缓存的管理,
 * 2. 构建推导视图层的 state
 */

internal class DefaultQuestionProcessor(
    private val quesDetail: QuesDetail,
    private val questionModel: QuestionModel,
    private val quesStoreType: QuesStoreType,
    private val quesBankPaperName: String,
) : QuestionProcessor {

    /**
     * Holds every per-question answer, time spent, doubt flag and fold flag this class reads or
     * writes; lookups always pass the parent id first and -1 as the child id when the parent
     * itself is meant.
     */
    private val answerCache = AnswerCache.get()

    /**
     * Passing the parent's own id sends asQuestionState down its non-child branch, with
     * isFromResolve taken from questionModel.isResolve.
     */
    override fun handleQuesState(): QuestionState {
        return asQuestionState(quesDetail.id)
    }

    override fun handleQueChildState(
        assignChildQuesId: Int,
        makeQuesMode: MakeQuesMode,
        isFromResolve: Boolean
    ): QuestionState.QuesChildState {
        return asChildQuestionState(assignChildQuesId, makeQuesMode, isFromResolve, quesStoreType)
    }

    override fun handleQuestionComment(bean: QuestionCommentBean): QuesComment? {
        return asQuestionComment(bean)
    }

    /**
     * Does nothing when the pair has no cache entry; isFoldResolve and both resolve-state builders
     * read this same unfoldAnswer flag.
     */
    override fun updateUnfoldResolveState(quesId: Int, childId: Int) {
        answerCache.find(quesId, childId)?.apply {
            unfoldAnswer = false
        }
    }

    /**
     * A child id differs from quesDetail.id, so asQuestionState looks it up among the children; an
     * id matching no child yields QuestionState.INIT.
     */
    override fun handleChildQuestion(quesChildId: Int, isFromResolve: Boolean): QuestionState {
        return asQuestionState(quesChildId, isFromResolve)
    }

    /**
     * The result depends only on childId. A child id that matches no child, or a null router,
     * gives an empty string, so callers never get null from here.
     */
    override fun fetchSplitQuesRouter(quesId: Int, childId: Int): String {
        return if (childId.isChildId()) {
            quesDetail.childList.firstOrNull { it.id == childId }?.splitQuesRouter ?: ""
        }else{
            quesDetail.splitQuesRouter ?: ""
        }
    }

    override fun handleQuesResolve(questionId: Int): QuestionState {
        return asQuestionState(questionId, true)
    }

    /**
     * The subjective answer is stored on the parent entry (child -1), and the parent id is
     * recorded as last answered; with no entry both steps are skipped.
     */
    override fun onSubjectivityUserSign(quesId: Int, answerStr: String) {
        answerCache.find(quesId, NO_CHILD_QUES_ID)?.apply {
            userSign = answerStr
            answerCache.saveLastAnswerQuesId(quesId)
        }
    }


    private fun getQuesUseTimeLong(quesId: Int, quesChildId: Int): Int {
        return answerCache.find(quesId, quesChildId)?.timeLong ?: 0
    }

    private fun getAnswerEntity(quesId: Int, quesChildId: Int): QuesAnswerEntity? {
        return answerCache.find(quesId, quesChildId)
    }

    private fun asChildQuestionState(
        assignChildQuesId: Int,
        makeQuesMode: MakeQuesMode,
        isFromResolve: Boolean,
        quesStoreType: QuesStoreType
    ): QuestionState.QuesChildState {
        // handlerChildPosition starts at 0 and stays there when no child matches. Example:
        // children [11, 12, 13] with assignChildQuesId 12 give 1, while -1 with a last answered id
        // of 13 gives 2.
        val smallQuestionList = mutableListOf<SmallQuestionModel>()
        var handlerChildPosition = 0
        quesDetail.childList.forEachIndexed { index, quesChild ->
            if (assignChildQuesId != NO_CHILD_QUES_ID) { // 如果属于指定子题类型,则不用默认使用最后一题做答
                if (quesChild.id == assignChildQuesId) {
                    handlerChildPosition = index
                }
            } else {
                // The last answered id is read from the cache again on every iteration, though
                // nothing in the loop changes it.
                val lastAnswerQuesId = answerCache.findLastAnswer()

                if (quesChild.id == lastAnswerQuesId) {
                    handlerChildPosition = index
                }
            }

            // position comes from questionModel.indexOf, so it is the child's place in the whole
            // question list, not its index within this parent.
            val smallQuestionModel = SmallQuestionModel(
                index = questionModel.indexOf(quesChild.id),
                totalCount = questionModel.totalCount,
                questionPaperId = questionModel.questionPaperId,
                questionId = quesChild.id,
                questionType = quesChild.quesType,
                isFoldResolve = isFoldResolve(quesDetail.id, quesChild.id),
                timeCount = getQuesUseTimeLong(quesDetail.id, quesChild.id),
                isResolve = isQuestionResolveState(quesChild, makeQuesMode, isFromResolve),
            ).apply {
                parentId = quesDetail.id
                // Error reasons are copied only when the child has a cache entry; otherwise
                // SmallQuestionModel keeps its own defaults.
                val answerEntity = getAnswerEntity(quesDetail.id, quesChild.id)
                answerEntity?.let {
                    errorReasonList = it.errorReasonList
                    isSaveErrorReason = it.isSaveErrorReason
                }
            }
            smallQuestionList.add(smallQuestionModel)
        }
        val questionBasic = QuestionBasic(
            quesDetail.paperName,
            quesDetail.quesSubTypeName ?: "",
            quesDetail.difficultyLevel ?: 0,
            quesDetail.difficultyName ?: "",
            quesDetail.content,
            quesDetail.optionList,
            isDoubt = answerCache.find(
                quesDetail.id, -1
            )?.doubt ?: false,
            splitQuesRouter = quesDetail.splitQuesRouter,
            parentQuesType = quesDetail.quesType,
        )
        // 设置获取填涂题答题选项
        if (questionModel is ClozeQuesModel) {
            // Only a lambda is stored here. The cache is read when questionModel invokes it, so
            // answers saved later are included, while makeQuesMode and isFromResolve are the
            // values captured now.
            questionModel.fetchAnswerList = {
                handleClozeAnswerList(quesDetail.id, makeQuesMode, isFromResolve)
            }
        }
        return QuestionState.QuesChildState(
            questionBasic, smallQuestionList, handlerChildPosition, quesStoreType
        )
    }

    /**
     * Order matters: a resolve page always shows analysis, group-paper mode never does, and
     * otherwise a child shows analysis once its cached userSign is non-empty.
     */
    private fun isQuestionResolveState(
        quesChild: QuesChild,
        makeQuesMode: MakeQuesMode,
        isFromResolve: Boolean
    ): Boolean {
        //解析页面的isResolve 就是true
        if (isFromResolve) return true
        if (makeQuesMode == MakeQuesMode.GroupPaper) {
            return false
        }
        //如果缓存有对应题的参数，那么证明这道题已经回答过，那么就应该渲染解析界面
        val userSign = answerCache.find(quesDetail.id, quesChild.id)?.userSign
        return !userSign.isNullOrEmpty()
    }

    /**
     * Only the first comment in the list becomes a QuesComment. Nullable reply fields fall back to
     * 0, "" or false, and a null or empty list returns null.
     */
    private fun asQuestionComment(bean: QuestionCommentBean): QuesComment? {
        val commentList = bean.list
        if (!commentList.isNullOrEmpty()) {
            val comment = commentList.first()
            val commentReplyList = comment.replyList?.map {
                QuesCommentReply(
                    id = it.id ?: 0,
                    commentId = it.commentId ?: 0,
                    content = it.content ?: "",
                    nickname = it.nickname ?: "",
                    imgUrl = it.imgUrl ?: "",
                    replyTimeShow = it.replyTimeShow ?: "",
                    likeCountShow = it.likeCountShow ?: 0,
                    isLike = it.isLike ?: false,
                    showMoreBtn = it.showMoreBtn,
                    moreCount = it.moreCount
                )
            }
            return QuesComment(
                count = bean.total!!,
                avatar = comment.avatar,
                commentStatus = comment.commentStatus,
                commentTime = comment.commentTime,
                content = comment.content,
                isLike = comment.isLike,
                itself = comment.itself,
                likeCount = comment.likeCount,
                nickname = comment.nickname,
                replyList = commentReplyList
            )
        }
        return null
    }

    /**
     * 选择选项回调
     */
    override fun onQuesChangeOption(
        quesId: Int,
        quesChildId: Int,
        entity: QuesOptionEntity,
        checkedLater: () -> Unit
    ) {
        logD("onQuesChangeOption ${entity.isExclude} ${entity.isUserCheck} ${entity.isEnableCheck} ${entity.userSign}")
        //选中选项->保存到缓存
        val findUserSign = answerCache.find(quesId, quesChildId)
        // With no cache entry for the pair, the click changes nothing and checkedLater is not
        // called.
        findUserSign?.apply {
            if (excludeSigns == null){
                excludeSigns = arrayListOf()
            }
            // An excluded sign is appended to excludeSigns, and un-excluding removes it. Example:
            // excluding "C" gives ["C"], and un-excluding "C" gives [] again.
            if(entity.isExclude){
                excludeSigns!!.add(entity.userSign)
            }else{
                excludeSigns!!.remove(entity.userSign)
            }
            // Excluding the option the user had chosen clears the answer. A plain uncheck, with
            // neither flag set, leaves userSign as it was.
            if (entity.isExclude) {
                // 排除的是当前已选选项时清空作答
                if (userSign == entity.userSign) {
                    userSign = ""
                }
            } else if (entity.isUserCheck) {
                userSign = entity.userSign
                timeLong = entity.timeLong
                // The cache is updated before the last-answered id is saved and before
                // checkedLater runs, so the callback sees the new answer.
                answerCache.update(quesId, quesChildId, this)
                answerCache.saveLastAnswerQuesId(amendQuesId(quesId, quesChildId))
                checkedLater.invoke()
            }
        }
    }

    /**
     * 修改题目的疑问标记并更新缓存
     */
    override fun onQuesChangeDoubt(quesId: Int, quesChildId: Int, isChecked: Boolean) {
        // Writes the flag onto the existing entry and stores it back; with no entry nothing
        // changes.
        answerCache.find(quesId, quesChildId)?.apply {
            this.doubt = isChecked
            answerCache.update(quesId, quesChildId, this)
        }
    }

    //判断是否需要保存草稿状态
    override fun isSupportDraft(): Boolean {
        // Every type that isSubjectivityQuesType accepts reports no draft support, and all others
        // report support.
        return !quesDetail.quesType.isSubjectivityQuesType()

    }

    override fun fetchShareInfo(): QuesShareEntity {
        // Sharing is offered only for choice types that have a non-empty shareUrl; see
        // isSupportShare.
        return QuesShareEntity(
            quesDetail.id, quesDetail.shareUrl, quesDetail.paperName, isSupportShare()
        )
    }

    /**
     * Changes the video objects held by quesDetail in place, so states built after this call carry
     * the bought flag. A parent and its children that share a skuId are all marked.
     */
    override fun updateVideoState(skuId: Int) {
        //更新子题的视频状态
        quesDetail.childList.forEach { childDetail ->
            if (childDetail.analysisVideo?.skuId == skuId) {
                childDetail.analysisVideo?.isBuy = true
            }
        }
        //更新题目的视频状态
        if (quesDetail.analysisVideo?.skuId == skuId) {
            quesDetail.analysisVideo?.isBuy = true
        }
    }

    override fun updateCacheStateByUserSign(
        cacheState: QuestionState, quesId: Int, childId: Int
    ): QuestionState {
        // Only an answer state whose option userSign is empty takes the cached sign. Example:
        // cache "B" and state "" give a copy with "B"; cache "B" and state "A" return the state
        // unchanged.
        var resultState = cacheState
        val userSignForHandle = answerCache.find(quesId, childId)?.userSign
        if (userSignForHandle != null && cacheState is QuestionState.QuesAnswerState && userSignForHandle.isNotEmpty()) {
            val optionState = cacheState.questionOption
            if (optionState.userSign.isEmpty()) {
                resultState = cacheState.copy(
                    questionOption = optionState.copy(userSign = userSignForHandle)
                )
            }
        }
        return resultState
    }

    /**
     * Non-subjective types always pass. Subjective answers must be non-empty and reach at least
     * wordCntMin, a null minimum counting as 0. Example: with a minimum of 100, a 99-character
     * answer fails and a 100-character answer passes. isWritingSB only picks which message is
     * returned.
     */
    override fun checkSubjectivitySubmitCondition(): Pair<Boolean, String> {
        // 先判断题目类型，各种主观题统一字数要求
        if (!quesDetail.quesType.isSubjectivityQuesType()) {
            return true to ""
        }
        val userSign = answerCache.find(quesDetail.id, NO_CHILD_QUES_ID)?.userSign
        val isReachNeedCount = (userSign?:"").length >= (quesDetail.wordCntMin ?: 0).coerceAtLeast(1)
        if(!isReachNeedCount){
            return   if (quesDetail.quesType.isWritingSB()){
                 false to "答案需达到 ${quesDetail.wordCntMin} 字母 才能使用 AI 批改服务，请完善"
            }else{
                false to "答案需达到 ${quesDetail.wordCntMin} 字 才能使用 AI 批改服务，请完善"
            }
        }
        return true to ""
    }

    /**
     * Returns the cached unfoldAnswer flag, or false when the entry is missing.
     */
    private fun isFoldResolve(quesId: Int, quesChildId: Int = NO_CHILD_QUES_ID): Boolean {
        return answerCache.find(quesId, quesChildId)?.unfoldAnswer ?: false
    }

    private fun isSupportShare(): Boolean {
        return quesDetail.quesType.isChoiceQuesType() && quesDetail.shareUrl.isNotEmpty()
    }

    //将本地缓存列表数据转换为视图所需要的ClozeAnswerEntity
    private fun handleClozeAnswerList(
        quesId: Int, makeQuesMode: MakeQuesMode, isFromResolve: Boolean
    ) = answerCache.findList(quesId).mapIndexed { index, answerEntity ->

        val isResolved = if (!isFromResolve && makeQuesMode == MakeQuesMode.FastQuestion) {
            answerEntity.userSign.isNotEmpty()
        } else {
            isFromResolve
        }
        var optionContent = ""
        var isRight = false
        // Cache entries are paired with children by list index. An entry beyond childList gets
        // empty content and isRight false.
        if (index < quesDetail.childList.size) {
            val clozeQues = quesDetail.childList[index]
            val option = clozeQues.optionList.firstOrNull {
                TextUtils.equals(
                    it.sign, answerEntity.userSign
                )
            }
            option?.also {
                optionContent = it.content
                // isRight is set only when the user's sign matches one of the child's options.
                // Example: child sign "B" with user "B" gives true, and user "C" gives false.
                isRight = answerEntity.userSign == clozeQues.sign
            }
        }

        ClozeAnswerEntity(
            index = index,
            quesId = answerEntity.quesId,
            answerText = optionContent,
            isUserRight = isRight,
            isResolve = isResolved
        )
    }

    /**
     * The default argument makes callers that omit isFromResolve follow questionModel.isResolve.
     */
    private fun asQuestionState(
        quesId: Int, isFromResolve: Boolean = questionModel.isResolve
    ): QuestionState {
        if (quesDetail.id != quesId) { //子题
            // An id that is neither the parent nor any child yields QuestionState.INIT. A mock
            // store type shows quesBankPaperName in place of the child's paper name. Difficulty,
            // quesType and the split router come from the parent.
            quesDetail.childList.find { quesId == it.id }?.let { quesChild ->
                //可能是一个题组，可能是填涂题的子题
                val name =
                    if (quesStoreType == QuesStoreType.STORE_TYPE_MOCK) quesBankPaperName else quesChild.paperName
                val questionBasic = QuestionBasic(
                    name ?: "",
                    quesChild.quesSubTypeName ?: "",
                    quesDetail.difficultyLevel ?: 0,
                    quesDetail.difficultyName ?: "",
                    quesChild.content ?: "",
                    quesChild.optionList,
                    isDoubt = answerCache.find(
                        quesDetail.id, quesId
                    )?.doubt ?: false,
                    splitQuesRouter = quesDetail.splitQuesRouter,
                    parentQuesType = quesDetail.quesType,
                    )
                // Child answers are keyed by (parent id, child id).
                val questionOption = buildOptions(quesChild, quesDetail.id, quesId)
                return if (isFromResolve) {
                    QuestionState.QuesResolveState(
                        questionId = quesId,
                        questionBasic = questionBasic,
                        questionOption = questionOption,
                        analysis = quesChild.analysis,
                        paperName = name ?: "",
                        knowSpecialName = quesChild.compatibleKnowName(),
                        unfoldAnswer = answerCache.find(
                            quesDetail.id, quesId
                        )?.unfoldAnswer ?: false,
                        analysisVideo = quesChild.analysisVideo,
                        stepResolveList = quesChild.stepAnalysisList,
                        questionComment = null,
                        subject = quesChild.subject?.toString()
                    )
                } else {
                    QuestionState.QuesAnswerState(quesId, questionBasic, questionOption)
                }
            } ?: return QuestionState.INIT
        }
        //普通
        val questionBasic = QuestionBasic(
            if (quesStoreType == QuesStoreType.STORE_TYPE_MOCK) quesBankPaperName else quesDetail.paperName,
            quesDetail.quesSubTypeName ?: "",
            quesDetail.difficultyLevel ?: 0,
            quesDetail.difficultyName ?: "",
            quesDetail.content,
            quesDetail.optionList,
            isDoubt = answerCache.find(quesId, NO_CHILD_QUES_ID)?.doubt ?: false,
            splitQuesRouter = quesDetail.splitQuesRouter,
            parentQuesType = quesDetail.quesType
        )
        // The parent's answer is keyed by (quesId, -1).
        val questionOption = buildOptions(quesDetail, quesId, NO_CHILD_QUES_ID)
        return if (isFromResolve) {
            QuestionState.QuesResolveState(
                questionId = quesDetail.id,
                questionBasic = questionBasic,
                questionOption = questionOption,
                analysis = quesDetail.analysis,
                paperName = if (quesStoreType == QuesStoreType.STORE_TYPE_MOCK) quesBankPaperName else quesDetail.paperName,
                knowSpecialName = quesDetail.compatibleKnowName(),
                unfoldAnswer = answerCache.find(quesId, NO_CHILD_QUES_ID)?.unfoldAnswer ?: false,
                analysisVideo = quesDetail.analysisVideo,
                stepResolveList = quesDetail.stepAnalysisList,
                questionComment = null,
                subject = quesDetail.subject
            )
        } else {
            QuestionState.QuesAnswerState(quesDetail.id, questionBasic, questionOption)
        }
    }

    /**
     * Without a cache entry the option is built with an empty correct sign, an empty user sign and
     * no exclusions. Otherwise the cached answer, time and the scoring fields for subjective
     * grading are filled in.
     */
    private fun buildOptions(
        detail: QuesDetail, quesId: Int, quesChildId: Int
    ): QuestionOption {
        val answerEntity = answerCache.find(quesId, quesChildId)
        return if (answerEntity != null) {
            QuestionOption(
                detail.optionList,
                detail.sign,
                answerEntity.userSign,
                answerEntity.excludeSigns ?: arrayListOf(),
                answerEntity.timeLong,
                detail.accuracyNum.toString(),
                detail.errorLikelyOption,
                answerEntity.subjectivePgStatus,
                userScore = answerEntity.userScore ?: "",
                score = answerEntity.score ?: "",
                scoreAvg = answerEntity.scoreAvg ?: "",
                scoreMax = answerEntity.scoreMax ?: "",
                result = answerEntity.result,
                isSearchCollection = quesStoreType.type.isCollectionAndSearch()
            )
        } else {
            QuestionOption(
                detail.optionList, "", "", arrayListOf(),
                isSearchCollection = quesStoreType.type.isCollectionAndSearch()
            )
        }
    }

    /**
     * Same shape as the QuesDetail overload, but no scoring fields are passed for a child, so
     * QuestionOption keeps its defaults for them.
     */
    private fun buildOptions(
        detail: QuesChild, quesId: Int, quesChildId: Int
    ): QuestionOption {
        val answerEntity = answerCache.find(quesId, quesChildId)
        return if (answerEntity != null) {
            QuestionOption(
                detail.optionList,
                detail.sign,
                answerEntity.userSign,
                answerEntity.excludeSigns ?: arrayListOf(),
                answerEntity.timeLong,
                detail.accuracyNum.toString(),
                detail.errorLikelyOption,
                isSearchCollection = quesStoreType.type.isCollectionAndSearch()
            )
        } else {
            QuestionOption(
                detail.optionList, "", "", arrayListOf(),
                isSearchCollection = quesStoreType.type.isCollectionAndSearch()
            )
        }
    }
}
