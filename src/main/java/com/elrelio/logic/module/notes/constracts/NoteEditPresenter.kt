/*
 * Saves a note by uploading the cached note image through Uploader, then sending noteBean to
 * ApiClient. saveNote shows a loading dialog and starts the upload. On success, the listener
 * stores the returned access URL in noteBean and calls doPost. doPost sets the label and sends
 * either an update or a new note; either way, success toasts, finishes the activity and posts a
 * bus event. noteBean must be set before saveNote, or nothing is posted.
 */
package com.elrelio.logic.module.notes.constracts

import com.elneren.common.util.cachePlayerNoteImagePath
import com.elneren.common.util.logD
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.uploader.Uploader
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.service_lib.api.bean.NoteBean
import com.elrelio.service_lib.client.ApiClient
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult

class NoteEditPresenter(view: NoteEditView) : BaseRCPresenter<NoteEditView>(view) {

    companion object {
        const val PARAM_NOTE_BEAN = "note_bean"
    }

    var noteBean: NoteBean? = null

    private fun saveSuccess() {
        viewNotify { toastShort(R.string.com_save_success) }
        mvpActivity?.finish()
        postEvent(BusEvent(BusEvent.EVENT_COURSE_NOTE_ADD_SUCCESS))
    }

    private fun doPost(type: Int, isUpdate: Boolean) {
        if (null == noteBean) return
        logD("===================$type")
        // A label of -1 is stored as 0; any other value is kept. For example, saveNote(-1) posts
        // label 0 and saveNote(3) posts label 3.
        if (type == -1) noteBean!!.label = 0 else noteBean!!.label = type

        if (isUpdate) {
            request(call = { ApiClient.retrofit().updateNote(noteBean!!) },
                    success = { saveSuccess() },
                    error = { it.toast() })
        } else {
            request(call = { ApiClient.retrofit().note(noteBean!!) },
                    success = { saveSuccess() },
                    error = { it.toast() })
        }
    }

    fun saveNote(noteLabel: Int) {
        if (null == mvpActivity) return
        viewNotify { showLoadingDialog() }
        // The uploaded file name is the server time with ".png" appended.
        val timeName = "${serverTime()}.png"
        Uploader.upload(mvpActivity!!.applicationContext,
                4,
                cachePlayerNoteImagePath,
                timeName,
                null,
                object : CosXmlResultListener {

                    override fun onSuccess(request: CosXmlRequest?, result: CosXmlResult?) {
                        viewNotify { hideLoadingDialog() }
                        // This is read before the image is overwritten below. A note that already
                        // had an image is updated; otherwise it is created.
                        val isUpdate = !noteBean?.image.isNullOrBlank()
                        // A null access URL returns without posting. The dialog is already hidden,
                        // so no message is shown.
                        noteBean?.image = result?.accessUrl ?: return
                        doPost(noteLabel, isUpdate)
                    }

                    override fun onFail(request: CosXmlRequest?, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                        // Both the toast and the hiding of the dialog run on the activity's UI
                        // thread.
                        mvpActivity?.runOnUiThread {
                            viewNotify { toastShort(R.string.user_header_upload_fail) }
                            viewNotify { hideLoadingDialog() }
                        }
                    }
                },
                null)
    }
}
