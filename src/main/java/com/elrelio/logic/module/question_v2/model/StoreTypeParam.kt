/*
 * Sealed base that fixes each parameter's store type at construction; typeOf returns it unchanged.
 */
package com.elrelio.logic.module.question_v2.model

sealed class StoreTypeParam(private val quesStoreType: QuesStoreType) : StoreType {

    override fun typeOf(): QuesStoreType {
        return quesStoreType
    }

}
