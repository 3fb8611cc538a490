/*
 * Loads a question's correction result, lets the user redo a text or image answer, and submits it.
 * quesResult fills correctQuesBean and, for image answers, selectedPaths. saveAnswer picks the
 * text or image branch from type and checks the answer. The image branch uploads local files
 * first. correctSubmit then posts the bean and, on success, returns to TopicListActivity.
 * quesResult should run before saving, because every check reads correctQuesBean.
 */
package com.elrelio.logic.module.correct.constacts

import com.blankj.utilcode.util.ActivityUtils
import com.elneren.common.Utils
import com.elneren.common.util.getCurrentTimeInMillis
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.correct.ui.TopicListActivity
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.uploader.Uploader
import com.elrelio.service_lib.api.bean.CorrectQuesResultBean
import com.elrelio.service_lib.client.ApiClient
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AnswerQuesPresenter(view: AnswerQuesView) : BaseRCPresenter<AnswerQuesView>(view) {

    /**
     * 批改题目结果
     */
    var correctQuesBean: CorrectQuesResultBean? = null
        private set
    /**
     * Holds remote URLs restored from a saved answer or local files picked by the user. The list
     * order is kept in the joined answer.
     */
    val selectedPaths = mutableListOf<String>()

    /**
     * A value of 1 selects the text branch and any other value selects the image branch. The value
     * is also copied into submitType.
     */
    var type = 1

    fun quesResult(pgTaskId: Int, quesId: Int) {
        request({
            ApiClient.retrofit().correctQuesResult(pgTaskId, quesId)
        }, {
            correctQuesBean = it.data
            // When submitType is 2, the saved answer is split on commas to seed the selection, so
            // "a,b" gives two paths.
            if (correctQuesBean?.submitType == 2) {
                selectedPaths.addAll(correctQuesBean?.userAnswer?.split(",") ?: emptyList())
            }
            viewNotify { quesResult(it.data) }
        })

    }

    /**
     * Does nothing if no result has been loaded. Otherwise it re-renders the view with the same
     * bean, now with its answer cleared.
     */
    fun resetQues() {
        correctQuesBean?.let {
            it.userAnswer = null
            it.resetAnswer = true
            selectedPaths.clear()
            viewNotify { quesResult(it) }
        }
    }

    fun saveAnswer(answer: String) {
        if (type == 1) {
            saveAnswerText(answer)
        } else {
            saveAnswerImage()
        }
    }

    private fun saveAnswerText(answer: String) {
        // Without an earlier edit, any text under 50 characters is rejected. With an edit, an
        // empty answer passes, which clears the answer, but 1 to 49 characters is still rejected.
        if (answer.length < TEXT_INPUT_LIMIT && correctQuesBean?.hasEdit() == false) {
            toastShort(R.string.correct_upload_answer_text_error)
            return
        }
        if ((answer.isNotEmpty()) && answer.length < TEXT_INPUT_LIMIT && correctQuesBean?.hasEdit() == true) {
            toastShort(R.string.correct_upload_answer_text_error)
            return
        }
        correctQuesBean?.userAnswer = answer
        viewNotify { showLoadingDialog() }
        correctSubmit()
    }


    private fun saveAnswerImage() {
        // After an edit, an empty selection skips the upload and submits a null answer.
        if (selectedPaths.isEmpty() && correctQuesBean?.hasEdit() == false) {
            toastShort(R.string.correct_upload_answer_image_error)
            return
        }
        if (correctQuesBean?.hasEdit() == true && selectedPaths.isEmpty()) {
            viewNotify { showLoadingDialog() }
            correctQuesBean?.userAnswer = null
            correctSubmit()
            return
        }
        uploadImg { imgs ->
            correctQuesBean?.userAnswer = imgs.joinToString(",")
            correctSubmit()
        }
    }

    private fun uploadImg(sucCallback: (List<String>) -> Unit) {
        launch(Dispatchers.Main) {
            viewNotifyMain { showLoadingDialog() }
            withContext(Dispatchers.IO) {
                var hasErr = false
                val upSucPaths = mutableListOf<String>()
                // Remote URLs are kept as they are. Local files get a unique name built from the
                // time and a UUID. The callback fires only when the collected count reaches
                // selectedPaths.size, which happens after the last path, and it runs on the IO
                // dispatcher.
                for (path in selectedPaths) {
                    if (!path.startsWith("https://") && !path.startsWith("http://")) {
                        val fileName =
                            "${getCurrentTimeInMillis()}_${UUID.randomUUID()}" + ".jpg"
                        val up =
                            Uploader.uploadSuspend(
                                Utils.app.applicationContext,
                                5,
                                path,
                                fileName,
                                null,
                                null
                            )
                        // A blank upload result counts as failure. The loading dialog is hidden
                        // below, and the callback never fires.
                        if (up.isNullOrBlank()) {
                            hasErr = true
                            // stop at the first failed upload
                            break
                        } else {
                            upSucPaths.add(up)
                            if (selectedPaths.size == upSucPaths.size) {
                                sucCallback(upSucPaths)
                            }
                        }
                    } else {
                        upSucPaths.add(path)
                        if (upSucPaths.size == selectedPaths.size) {
                            sucCallback(upSucPaths)
                        }
                    }
                }

                if (hasErr) {
                    viewNotifyMain {
                        hideLoadingDialog()
                        toastShort(R.string.mine_feedback_upload_err)
                    }
                }
            }

        }
    }


    private fun correctSubmit() {
        // A blank answer on an edited question is sent with submitType 0. For example, clearing
        // all images gives 0, not type.
        if (correctQuesBean?.userAnswer.isNullOrBlank() && correctQuesBean?.hasEdit() == true) {
            correctQuesBean?.submitType = 0
        } else {
            correctQuesBean?.submitType = type
        }

        // Error toasts are suppressed, so on failure the only visible effect is hiding the dialog.
        // On success the code posts bus event 121 and finishes activities back to
        // TopicListActivity.
        request({
            ApiClient.retrofit().correctSubmit(correctQuesBean)
        }, {
            viewNotify {
                toastShort(R.string.com_save_success)
                postEvent(BusEvent(BusEvent.EVENT_WRITE_CORRECT_SUCCESS))
                hideLoadingDialog()
                ActivityUtils.finishToActivity(TopicListActivity::class.java, false, true)
            }
        }, error = {
            viewNotify { hideLoadingDialog() }
        })
    }

    companion object {
        private const val TEXT_INPUT_LIMIT = 50
    }


}
