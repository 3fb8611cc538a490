/*
 * Fetches a paper record and clears the local photos of its subjective questions before returning
 * the same record. The record's paperDetail JSON is parsed into a PaperDetail, and each title's
 * questions are walked. For every subjective question, each answer has its photo directory deleted
 * and both image lists set to null.
 */
package com.elrelio.logic.module.question.utils

import com.blankj.utilcode.util.GsonUtils
import com.elrelio.logic.database_lib.PaperRecordModel
import com.elrelio.logic.module.question_v2.model.isSubjectivityQuesType
import com.elrelio.logic.module.question_v2.utils.deleteSubjectivePhotoByDir
import com.elrelio.service_lib.api.bean.PaperDetail

internal class ClearSubjectivePhotosTask(
    private val fetchPaperRecord: suspend () -> PaperRecordModel?
) {
    suspend operator fun invoke(): PaperRecordModel? =
        fetchPaperRecord.invoke().also {
            // A null record skips the cleanup and is passed through as null.
            if (it != null) {
                GsonUtils.fromJson(it.paperDetail, PaperDetail::class.java)?.apply {
                    // When subjectiveCnt is zero or negative, the walk over titles and questions
                    // is skipped entirely.
                    if (subjectiveCnt > 0) {
                        titleList.forEach { title ->
                            title.quesList.forEach { question ->
                                if (question.quesType.isSubjectivityQuesType()) {
                                    // Only the first local image is used to find the photo
                                    // directory to delete, so a null or empty list deletes
                                    // nothing.
                                    question.answerList.forEach { answer ->
                                        answer.localImgList?.firstOrNull()
                                            ?.let { dir -> deleteSubjectivePhotoByDir(dir) }
                                        answer.localImgList = null
                                        answer.userSignImgList = null
                                    }
                                }
                            }
                        }
                        it.paperDetail = GsonUtils.toJson(this)
                    }
                }
            }
        }
}
