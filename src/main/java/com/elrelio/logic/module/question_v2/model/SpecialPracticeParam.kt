/*
 * Carries the chosen knowledge topic for a practice session, always typed STORE_TYPE_KNOW.
 */
package com.elrelio.logic.module.question_v2.model

data class SpecialPracticeParam(
    val knowSpecialId: Int,
    val knowSpecialName: String? = null,
    val knowSpecialSubName: String? = null,
    val quesCount:Int? = null
) : StoreTypeParam(QuesStoreType.STORE_TYPE_KNOW)
