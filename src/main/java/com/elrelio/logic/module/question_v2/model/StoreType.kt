/*
 * Lets a parameter object report which question store type it targets.
 */
package com.elrelio.logic.module.question_v2.model

interface StoreType {
    fun typeOf(): QuesStoreType
}
