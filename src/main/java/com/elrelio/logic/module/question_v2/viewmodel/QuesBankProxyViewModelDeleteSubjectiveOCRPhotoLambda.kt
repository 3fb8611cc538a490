/*
 * Deletes each subjective question's local OCR photos, then invokes the callback on the main
 * thread.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.model.SubjectivityQuesModel
import com.elrelio.logic.module.question_v2.utils.deleteSubjectivePhotoByDir

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun QuesBankProxyViewModel.deleteSubjectiveOCRPhotoLambda(callBack: () -> Unit){
    for (item in questionList) {
        if (item !is SubjectivityQuesModel){
            continue
        }
        // Only the first path goes to the directory delete; a null or empty list skips the
        // question.
        item.localOCRPath?.firstOrNull()?.let {
            deleteSubjectivePhotoByDir(it)
        }
    }
    withContext(Dispatchers.Main){
        callBack()
    }
}
