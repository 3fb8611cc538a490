/*
 * Parameter for random practice that carries a subject and fixes the store type to random
 * practice.
 */
package com.elrelio.logic.module.question_v2.model

data class RandomParam(val subject: String) :
    StoreTypeParam(QuesStoreType.STORE_TYPE_RANDOM_PRACTICE)
