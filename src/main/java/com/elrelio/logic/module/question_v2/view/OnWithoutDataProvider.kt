/*
 * Contract through which a host supplies paper details, resolve and question-making modes,
 * subject, store type and AI settings.
 */
package com.elrelio.logic.module.question_v2.view

import com.elrelio.logic.module.question_v2.model.MakeQuesMode
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.ResolveType
import com.elrelio.service_lib.api.bean.PaperDetail

interface OnWithoutDataProvider {
    fun fetchPaperDetail():PaperDetail

    fun resolveType():ResolveType

    fun sourceName():String

    fun isResolve():Boolean

    fun isCorrectionExample():Boolean

    fun subject():Int

    fun makeQuesMode():MakeQuesMode

    fun quesStoreType():QuesStoreType

    fun isSingleSubjective():Boolean

    fun enabledAI():Boolean

    fun aiSurplusCount():Int
}
