/*
 * Parameters bound to STORE_TYPE_MINE_COLLECT; keepPractice defaults to false and filterType to 0.
 */
package com.elrelio.logic.module.question_v2.model

data class CollectParam(
    val subject: String,
    val keepPractice: Boolean = false,
    val limit: Int,
    val filterType: Int = 0
) : StoreTypeParam(QuesStoreType.STORE_TYPE_MINE_COLLECT)
