/*
 * Turns server answer messages into typed session messages and turns history groups into flat list
 * rows. getMsgContentOrStyle picks a builder by sender and answerType. Each builder returns a
 * view-type number paired with its content. When a builder's required payload is missing, it falls
 * back to the error text pair of type 100. parseMsg wraps the pair into an AISessionMsg, or
 * returns null for an unknown answerType. The thinking and shortcut placeholders use the fixed
 * types 99 and 101.
 */
package com.elrelio.logic.module.ai.mdoel

import com.elrelio.service_lib.api.bean.AiAnswerHistoryWrap
import com.elrelio.service_lib.api.bean.AiAnswerMessageVo
import com.elrelio.service_lib.api.bean.ShortcutType

/**
 * Every message made by buildShortcutMsg gets this same fixed id, whatever message it was built
 * from.
 */
private const val SHORTCUT_MSG_ID: Int = -99

/**
 * This is the shared fallback for builders whose payload is absent: view type 100 with fixed text.
 */
private fun buildErrorContent(): Pair<Int, AITextContent> = 100 to AITextContent("~~~~~~ AI出错了 ~~~~~~~")

/**
 * The error types -1, 9 and 10 read wechatCrmKey or editFlag from aiAnswerChoiceFailVo, and that
 * value is null when the vo is absent.
 */
private fun buildIntentError(msg: AiAnswerMessageVo): Pair<Int, AIErrorContent>? =
    -1 to AIErrorContent(crmKey = msg.aiAnswerChoiceFailVo?.wechatCrmKey)

private fun buildMatchSchoolFailure(msg: AiAnswerMessageVo): Pair<Int, AIErrorContent>? =
    9 to AIErrorContent(state = msg.aiAnswerChoiceFailVo?.editFlag)

private fun buildNotMatchSchool(msg: AiAnswerMessageVo): Pair<Int, AIErrorContent>? =
    10 to AIErrorContent(crmKey = msg.aiAnswerChoiceFailVo?.wechatCrmKey)

private fun buildMarkdownContent(msg: AiAnswerMessageVo): Pair<Int, AIMarkDownContent>? =
    2 to AIMarkDownContent("${msg.msgContent ?: ""}")

/**
 * One analysisVideo becomes a one-item list of type 4, and a null video gives the error pair.
 */
private fun buildVideoContent(msg: AiAnswerMessageVo): Pair<Int, AIContent>? =
    msg.analysisVideo?.let { 4 to AIVideoContent(arrayListOf(it)) } ?: buildErrorContent()

/**
 * takeIf turns an empty list into null, so an empty courseExplainList falls back to the error pair
 * just as null does.
 */
private fun buildMuchVideoContent(msg: AiAnswerMessageVo): Pair<Int, AIContent>? =
    msg.courseExplainList.takeIf { !it.isNullOrEmpty() }
        ?.let { 5 to AIVideoContent(it) } ?: buildErrorContent()

private fun buildExerciseContent(msg: AiAnswerMessageVo): Pair<Int, AIContent>? =
    msg.exercise?.let {
        6 to AIQuesContent(it.exerciseContent, it.exerciseTitle, it.studyDegree ?: "", it.routerUrl)
    } ?: buildErrorContent()

private fun buildSearchQues(msg: AiAnswerMessageVo): Pair<Int, AIContent>? =
    msg.searchQuesList.takeIf { !it.isNullOrEmpty() }?.let { 3 to AIQuesList(it) } ?: buildErrorContent()

private fun buildSchoolInfoForm(msg: AiAnswerMessageVo): Pair<Int, AIContent>? =
    msg.userChoiceSchoolQuesList?.let { choiceSchoolQuesList ->
        val editFlag = choiceSchoolQuesList.firstOrNull()?.editFlag == true
        8 to AISchoolInfoForm(editFlag, choiceSchoolQuesList)
    } ?: buildErrorContent()

// style 1: the user's target school, style 2: the matched school list
private fun AiAnswerMessageVo.buildTargetSchool(style: Int):  Pair<Int, AIContent>? {
    // Style 1 wraps the single userTargetSchoolVo in a list. Any style other than 1 or 2 yields
    // null, and null or empty targets return the error pair.
    val targets = when (style) {
        1 -> this.userTargetSchoolVo?.let { arrayListOf(it) }
        2 -> this.userMatchSchoolList
        else -> null
    }.takeIf { !it.isNullOrEmpty() } ?: return buildErrorContent()

    // The chosen target is the first entry flagged userTargetSchoolFlag, else the first entry. For
    // example, flags [false, true] pick index 1. The editable flag is the negation of the first
    // entry's editFlag.
    val target = targets.firstOrNull { it.userTargetSchoolFlag } ?: targets.first()
    return 7 to AITargetSchool(style, targets, targets.first().editFlag.not(), target)
}

private fun AiAnswerMessageVo.buildSetTargetScore(): Pair<Int, AIContent>? =
    this.userAimSCoreVo?.let { 11 to AITargetScore(it) }?:buildErrorContent()

private fun AiAnswerMessageVo.buildGeneratedPlan(): Pair<Int, AIContent>? =
    12 to AIGeneratedPlan(status = this.aiAnswerDxPlanStatusVo?.dxplanStatus ?:1)

private fun AiAnswerMessageVo.buildBusinessContent(param: InitParam): Pair<Int, AIContent>? =
    this.aiAnswerTaskCardVo.let {
        13 to AIBusinessContent(
            title = it?.title ?: "",
            subTitle = it?.subTitle ?: "",
            msgSourceType = it?.msgSourceType ?: -1,
            path = this.routerUrl ?: "",
            usableCount = param.surplusCount,
            wechatCrmKey = it?.wechatCrmKey
        )
    }


private fun AiAnswerMessageVo.getMsgContentOrStyle(param: InitParam): Pair<Int, AIContent>? {
    // For the user's own messages, sendType 1 gives an image of type 1 (or the error pair when
    // imgUrl is null). Any other sendType gives text of type 0.
    return if (AIMsgFrom.isSelf(this.msgFrom)) {
        if (this.sendType == 1) {
            this.imgUrl?.let { 1 to AIImageContent(it) } ?: buildErrorContent()
        } else {
            0 to AITextContent("${this.msgContent ?: ""}")
        }
    } else {
        when (this.answerType) {
            // answerType values 0, 1, 5, 6 and 106 all give markdown of type 2. An unknown
            // answerType returns null, which parseMsg passes on.
            0, 1, 5, 6 -> buildMarkdownContent(this)
            2 -> buildVideoContent(this)
            3 -> buildMuchVideoContent(this)
            4 -> buildExerciseContent(this)
            100 -> buildSearchQues(this)
            101 -> buildTargetSchool(1)
            102 -> buildSchoolInfoForm(this)
            103 -> buildSetTargetScore()
            104 -> buildTargetSchool(2)
            105 -> buildGeneratedPlan()
            106 -> buildMarkdownContent(this)
            107 -> buildBusinessContent(param)
            -1 -> buildIntentError(this)
            -2 -> buildMatchSchoolFailure(this)
            -3 -> buildNotMatchSchool(this)
            else -> null
        }
    }
}

fun AiAnswerMessageVo.parseMsg(param: InitParam = InitParam.buildEmpty()): AISessionMsg? {
    // A null pair means no message. The elvis keeps a null msgContent from becoming the text
    // "null".
    val (type, content) = this.getMsgContentOrStyle(param) ?: return null
    return AISessionMsg(
        this.historyId,
        this.id,
        this.sourceType,
        content,
        "${this.msgContent ?: ""}",
        AIMsgFrom.isSelf(this.msgFrom),
        type,
        this.likeStatus
    )
}

fun List<AiAnswerHistoryWrap>.toAISessionHistoryList(): List<AISessionHistory> {
    return ArrayList<AISessionHistory>().apply {
        this@toAISessionHistoryList.forEach {
            // index restarts for each wrap, so isFirst marks the first row of each group.
            // createDate and cnt are copied from the group.
            it.historyList.forEachIndexed { index, history ->
                val isAIImg = !history.imgUrl.isNullOrEmpty()
                // For select-school sources, the title depends on choiceSchoolStatus: 0 and 5 give
                // a placeholder, 3, 6 and 7 give the school name, and others give major·project.
                // Other sources use inputContent.
                val title = if (AISourceType.isSelectSchool(history.sourceType)) {
                    when (history.choiceSchoolStatus) {
                        0, 5 -> "择校方向：--"
                        3, 6, 7 -> history.schoolName ?: ""
                        else -> "择校方向：${history.majorTypeName}·${history.projectTypeName}"
                    }
                } else {
                    history.inputContent
                }

                // secondTitle ignores sourceType. A null aimScore is shown as 0.
                val secondTitle = when (history.choiceSchoolStatus) {
                    5 -> "目标分数:${history.aimScore ?: 0}"
                    7 -> "${history.majorTypeName}·${history.projectTypeName} | 目标分数:${history.aimScore ?: 0}"
                    3, 6 -> "${history.majorTypeName}·${history.projectTypeName}"
                    else -> ""
                }
                add(
                    AISessionHistory(
                        id = history.id,
                        date = it.historyDateStr,
                        title = title ?: "",
                        quesCount = it.historyCnt,
                        imageUrl = history.imgUrl,
                        showImage = isAIImg,
                        isChoiceSchool = AISourceType.isSelectSchool(history.sourceType),
                        subtitle = secondTitle,
                        label = history.schoolLevelName ?: "",
                        showDate = index == 0,
                        state = history.choiceSchoolStatus,
                        routerPath = history.routerPath ?: ""
                    )
                )
            }
        }
    }
}

 /**
  * The placeholder has zero ids and type 99. It passes true in the position that parseMsg fills
  * with isSelf.
  */
 fun buildThinkingMsg(deepThinking: Boolean =false): AISessionMsg =
    AISessionMsg(
        0,
        0,
        0,
        AIThinkingState(deepThinking),
        "",
        true,
        99,
        0
    )


fun AISessionMsg.buildShortcutMsg(shortcuts:List<ShortcutType>):AISessionMsg{
    // sessionId and sourceType are kept from the source message, and its msgId moves into
    // AIShortcutContent.
    return AISessionMsg(
        this.sessionId,
        SHORTCUT_MSG_ID,
        this.sourceType,
        AIShortcutContent(this.msgId, shortcuts),
        "",
        true,
        101,
        0
    )
}
