/*
 * Builds the assemble-paper API call from the values in a QuesExamParamHolder and returns the
 * server's paper detail response.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.PaperDetail
import com.elrelio.service_lib.client.ApiClient

internal class AssemblyPaperRequest(private val holder: QuesExamParamHolder) {
    /**
     * quesIds and assemblyStoreType must be set first, or `!!` throws; each task id is sent only
     * when the store type matches it, else an empty string.
     */
    suspend operator fun invoke(): ComResp<PaperDetail> =
        ApiClient.retrofit().assemblyPaper(
            ids = holder.quesIds!!,
            splitTitle = 2,
            storeType = holder.assemblyStoreType!!,
            paperName = holder.paperName,
            sectionId = holder.sectionId,
            dailyPracticeId = if (holder.assemblyStoreType == AssemblyStoreType.DAILY_PRACTICE.type) holder.dailyPracticeId else "",
            trainTaskId = if (holder.assemblyStoreType == AssemblyStoreType.CLOCK_TRAIN.type) holder.trainTaskId else "",
            subjectId = holder.subject
        )
}
