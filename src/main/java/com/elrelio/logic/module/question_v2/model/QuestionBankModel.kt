/*
 * Integer codes for paper submission mode, AI correction progress and OCR image request state,
 * plus Int extension predicates that test a question type id against QuesType entries. The
 * predicates build on each other: isMultiQuesType joins the cloze, reading and logic checks, and
 * isEnglishSubjectivity joins translate with both writing types. parseQuesType turns a type id
 * into its localized label through the Context's string resources.
 */
package com.elrelio.logic.module.question_v2.model

import android.content.Context

import com.elrelio.logic.R

/**
 * 默认提交试卷
 */
const val SUBMIT_PAPER_TYPE_DEFAULT = 0
/**
 * AI提交试卷
 */
const val SUBMIT_PAPER_TYPE_AI = 1
/**
 * Ai批改 初始状态
 */
const val AI_CORRECTION_STATE_NOT = 0
/**
 * Ai批改 进行中
 */
const val AI_CORRECTION_STATE_ING = 1
/**
 * Ai批改 已完成
 */
const val AI_CORRECTION_STATE_COMPLETED = 2
/**
 * Ai批改 未作答
 */
const val AI_CORRECTION_STATE_NO_ANSWER = 3
/**
 * Ai批改 失败
 */
const val AI_CORRECTION_STATE_FAILURE = 4

/**
 * OCR图片请求状态
 */
const val OCR_STATE_IDLE = 0 // 初始化
const val OCR_STATE_LOADING = 1 // 加载中
const val OCR_STATE_SUCCEED = 2 // 加载成功
const val OCR_STATE_FAILURE = 3 // 加载失败

const val NO_CHILD_QUES_ID = -1

const val MIN_STUDY_DEGREE_SUBMIT_QUES_COUNT = 15

const val AI_CORRECTION_COUNT_DEFICIENCY = 5

fun Int.isClozeQuesType() = this == QuesType.CLOZE.id

/**
 * Reading has two variants, and both READING_A and READING_B count.
 */
fun Int.isReadQuesType() = this == QuesType.READING_A.id
        || this == QuesType.READING_B.id

fun Int.isLogicReason() = this == QuesType.LOGIC_REASON.id

fun Int.isMultiQuesType() = isClozeQuesType() || isReadQuesType() || isLogicReason()

fun Int.isCollectionAndSearch() = this == QuesStoreType.STORE_TYPE_SEARCH.type ||
        this == QuesStoreType.STORE_TYPE_MINE_COLLECT.type

fun Int.isChoiceQuesType() = this == QuesType.SELECTION.id

fun Int.isEnglishSubjectivity() = isTranslateQues() || isWritingSB()

fun Int.isAnalysisAndArgumentation() = this == QuesType.ANALYSIS.id
        || this == QuesType.ARGUMENTATION.id

fun Int.isWritingSB() = this == QuesType.WRITING_B.id || this == QuesType.WRITING_S.id

/**
 * Covers both writing types, analysis, translate and argumentation, so it is the union of
 * isEnglishSubjectivity and isAnalysisAndArgumentation.
 */
fun Int.isSubjectivityQuesType() = this == QuesType.WRITING_B.id
        || this == QuesType.WRITING_S.id
        || this == QuesType.ANALYSIS.id
        || this == QuesType.TRANSLATE.id
        || this == QuesType.ARGUMENTATION.id

fun Int.isTranslateQues() = this == QuesType.TRANSLATE.id

fun Int.isEnglishWrite() = this == QuesType.WRITING_B.id || this == QuesType.WRITING_S.id

/**
 * True for in-progress, completed and failed states. Not started (0) and no answer (3) return
 * false, so 3 gives false.
 */
fun Int.isAICorrection() = this == AI_CORRECTION_STATE_ING || this == AI_CORRECTION_STATE_COMPLETED
        || this == AI_CORRECTION_STATE_FAILURE

/**
 * Each known QuesType id maps to its string resource, and any other id, such as an unlisted type,
 * gets an empty label instead of throwing.
 */
fun Context.parseQuesType(quesType: Int): String {
    return when (quesType) {
        QuesType.SELECTION.id -> getString(R.string.com_single_choice_ques)
        QuesType.CLOZE.id -> getString(R.string.com_cloze_ques)
        QuesType.READING_A.id -> getString(R.string.com_read_a_ques)
        QuesType.READING_B.id -> getString(R.string.com_read_b_ques)
        QuesType.TRANSLATE.id -> getString(R.string.com_translate_ques)
        QuesType.WRITING_S.id -> getString(R.string.com_write_a_ques)
        QuesType.WRITING_B.id -> getString(R.string.com_write_b_ques)
        QuesType.ANALYSIS.id -> getString(R.string.com_prove_ques)
        QuesType.ARGUMENTATION.id -> getString(R.string.com_prove_logic_ques)
        QuesType.LOGIC_REASON.id -> getString(R.string.com_logic_reason)
        else -> ""
    }
}

// 参数形式（调用方写作 isXxx(type)）
@JvmName("isClozeQuesTypeOf") fun isClozeQuesType(type: Int) = type.isClozeQuesType()
@JvmName("isReadQuesTypeOf") fun isReadQuesType(type: Int) = type.isReadQuesType()
@JvmName("isLogicReasonOf") fun isLogicReason(type: Int) = type.isLogicReason()
@JvmName("isMultiQuesTypeOf") fun isMultiQuesType(type: Int) = type.isMultiQuesType()
@JvmName("isCollectionAndSearchOf") fun isCollectionAndSearch(type: Int) = type.isCollectionAndSearch()
@JvmName("isChoiceQuesTypeOf") fun isChoiceQuesType(type: Int) = type.isChoiceQuesType()
@JvmName("isSubjectivityQuesTypeOf") fun isSubjectivityQuesType(type: Int) = type.isSubjectivityQuesType()
@JvmName("isTranslateQuesOf") fun isTranslateQues(type: Int) = type.isTranslateQues()
@JvmName("isEnglishWriteOf") fun isEnglishWrite(type: Int) = type.isEnglishWrite()
fun isAnalysisAndArgumentationType(type: Int) = type.isAnalysisAndArgumentation()
@JvmName("isAICorrectionOf") fun isAICorrection(state: Int) = state.isAICorrection()
@JvmName("parseQuesTypeOf") fun parseQuesType(context: Context, quesType: Int) = context.parseQuesType(quesType)
