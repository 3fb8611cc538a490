/*
 * Saves the photo paths of a subjective question, then, if asked, runs OCR on its remote paths.
 * The recognised text or the error message is sent to the UI as an OnSubjectivePhotoOCR effect.
 * Unknown ids and non-subjective questions are skipped.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.model.SubjectivityQuesModel
import com.elrelio.logic.module.question_v2.utils.SyncResult

internal suspend fun QuesBankProxyViewModel.onSaveOrOCRQuesPhotoFlow(quesId: Int, needOCR: Boolean, subjectId: Long) {
    val ques = findModel(quesId)
    if (ques == null || ques !is SubjectivityQuesModel) return

    // This runs before the needOCR check, so the paths are saved even when no OCR is requested.
    quesBankProcessor.savePhotoPath(quesId, ques.remoteOCRPath, ques.localOCRPath)

    if (!needOCR) return
    // 线上使用的是OCR转化后的图片，本地使用的是本地图片
    val photoList = ques.remoteOCRPath ?: return
    if (photoList.isEmpty()) return

    // All remote paths go out as one string, e.g. [a.jpg, b.jpg] becomes "a.jpg;b.jpg".
    val result = presenter.quesPhotoOCR(subjectId, quesId, photoList.joinToString(";"))
    when (result) {
        is SyncResult.Data<*> -> {
            @Suppress("UNCHECKED_CAST")
            (result.data as? List<String>)?.let {
                viewModel.sendEffect(UIEffect.OnSubjectivePhotoOCR(quesId, it, true))
            }
        }

        is SyncResult.Error -> {
            // A failure reuses the same effect with false and the message as a one-item list; a
            // null message becomes an empty string.
            viewModel.sendEffect(UIEffect.OnSubjectivePhotoOCR(quesId, arrayListOf(result.data.message ?: ""), false))
        }

        else -> {

        }
    }
}
