package com.elrelio.logic.module.question_v2.model

/**
 *
 * 做题记录/统计
 * 我的错题
 */
data class WrongParam(
    val subject: String,
    val keepPractice: Boolean = false, //是否保持练习上次配置
    val limit: Int,
    val filterType:Int = 0
): StoreTypeParam(QuesStoreType.STORE_TYPE_MINE_WRONG)
