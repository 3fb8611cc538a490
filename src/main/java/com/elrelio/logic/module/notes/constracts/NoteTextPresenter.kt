/*
 * Presenter for a note-editing screen that previews a cached screenshot, confirms abandoning
 * edits, saves the note and shows a first-use guide. Saving is a chain: saveNote keeps the text,
 * the screenshot at cachePlayerNoteImagePath is uploaded through Uploader, and only on success are
 * the shared noteBean's image and text filled in and the bean posted through ApiClient. The caller
 * must set noteBean before saving, because every step quietly skips work when it is null. A
 * successful post finishes the activity and sends the saved note on the event bus.
 */
package com.elrelio.logic.module.notes.constracts

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.elneren.common.util.cachePlayerNoteImagePath
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadImage
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.dialog.MBADialog
import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.logic.R
import com.elrelio.logic.module.notes.ui.NoteTextGuideDialog
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.uploader.Uploader
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.service_lib.api.bean.NoteBean
import com.elrelio.service_lib.client.ApiClient
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import per.goweii.anylayer.popup.PopupLayer
import per.goweii.anylayer.utils.AnimatorHelper

class NoteTextPresenter(view: NoteTextView) : BaseRCPresenter<NoteTextView>(view) {

    /**
     * Holds the text passed to saveNote until the upload succeeds, when it is copied into
     * noteBean.
     */
    var noteText = ""
    /**
     * Request body shared by the upload and post steps; if it is null, the upload still runs but
     * its result is dropped and nothing is posted.
     */
    var noteBean: NoteBean? = null

    //设置图片预览弹框
    fun setupImgPreviewDialog(view: View) {
        // Popup anchored to the given view and centred horizontally on it.
        AnyLayer.popup(view).apply {
            horizontal(PopupLayer.Align.Horizontal.CENTER)
            contentView(R.layout.layout_note_img_preview_dialog)
                    .contentAnimator(object : Layer.AnimatorCreator {
                        override fun createInAnimator(target: View): Animator {
                            // The in and out animators take the same arguments, so the popup
                            // leaves the same way it arrived.
                            return AnimatorHelper.createZoomInAnim(target, 0.5f, 0.0f)
                        }

                        override fun createOutAnimator(target: View): Animator {
                            return AnimatorHelper.createZoomOutAnim(target, 0.5f, 0.0f)
                        }
                    })
            bindData { layer ->
                val iv = requireView<ImageView>(R.id.iv_note_img_preview)
                iv.loadImage(cachePlayerNoteImagePath)
                // Tapping the thumbnail opens the full-screen viewer first and then dismisses this
                // popup.
                iv.click {
                    showNoteImg()
                    layer.dismiss()
                }
            }
            show()
        }
    }

    //兼容activity手势返回未编辑完成提示 、 回退显示提醒
    fun setUpBackAlertDialog() {
        // Does nothing when the presenter has no activity.
        mvpActivity?.let { activity ->
            val messageDialog = MessageDialog(activity)
            messageDialog.setMsg(activity.getString(R.string.player_note_abandon_edit))
                    .actionCallback({
                        // The first callback confirms: it closes the dialog, reports
                        // RESULT_CANCELED and finishes the activity. The second only closes the
                        // dialog.
                        dismiss()
                        val data = Intent().also { it.putExtra(PARAM_NOTE_TEXT_RESULT, "") }
                        mvpActivity?.setResult(Activity.RESULT_CANCELED, data)
                        mvpActivity?.finish()
                    }, {
                        dismiss()
                    }).build().show()
        }
    }

    private fun showNoteImg() {
        mvpActivity?.let { activity ->
            MBADialog(activity, R.layout.layout_note_img_dialog)
                    .onInitView {
                        // Stretches the dialog window to match the parent and adds fullscreen
                        // flags so the image fills the display.
                        val window = this.window
                        val params = window?.attributes
                        params?.width = WindowManager.LayoutParams.MATCH_PARENT
                        params?.height = WindowManager.LayoutParams.MATCH_PARENT
                        window?.attributes = params
                        window?.decorView?.systemUiVisibility = 8
                        window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                        window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                        // Uses the same cached path as the preview popup, so both show the same
                        // screenshot.
                        findViewById<ImageView>(R.id.iv_note_img).loadImage(cachePlayerNoteImagePath)
                        findViewById<ImageView>(com.misalix.router.R.id.iv_close).click {
                            dismiss()
                        }
                    }.show()
        }
    }

    fun saveNote(note: String) {
        this.noteText = note
        uploadNoteImg()
    }

    /**
     * 上传截图
     */
    private fun uploadNoteImg() {
        // Without an activity, neither the loading dialog nor the upload starts.
        val act = mvpActivity ?: return
        viewNotify { showLoadingDialog() }
        // Object key built from serverTime; a value of 123 gives "123.png". Two saves with the
        // same serverTime value get the same key.
        val key = "${serverTime()}.png"

        Uploader.upload(act, 4, cachePlayerNoteImagePath, key, null, object : CosXmlResultListener {
            override fun onSuccess(request: CosXmlRequest?, result: CosXmlResult?) {
                // The result is handed to the UI thread before the loading dialog is touched.
                mvpActivity?.runOnUiThread {
                    viewNotify { hideLoadingDialog() }
                    // A null result hides the loading dialog but neither fills noteBean nor posts
                    // it.
                    result?.let { uploadResult ->
                        noteBean?.image = uploadResult.accessUrl
                        noteBean?.text = noteText
                        postNote()
                    }
                }
            }

            override fun onFail(request: CosXmlRequest?, exception: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                mvpActivity?.runOnUiThread {
                    viewNotify { toastShort(R.string.user_header_upload_fail) }
                    viewNotify { hideLoadingDialog() }
                }
                // This log runs on the callback's own thread, outside runOnUiThread.
                printErrorLog("upload noteReq img fail: ${exception?.message}")
            }
        }, null)
    }

    private fun postNote() {
        // A null noteBean makes this a no-op.
        noteBean?.let { noteReq ->
            request({
                ApiClient.retrofit().note(noteReq)
            }, {
                // On success it shows a toast, saves a true flag through UserController, finishes
                // the activity, then copies the request's sectionId onto the returned data before
                // posting the event.
                viewNotify { toastShort(R.string.course_save_note_success_to_list) }
                UserController.savePlayerNotePlusAlert(true)
                mvpActivity?.finish()
                //通知笔记列表页显示本条笔记
                it.data.also { data ->
                    data.sectionId = noteReq.sectionId
                    postEvent(BusEvent(BusEvent.EVENT_COURSE_NOTE_ADD_SUCCESS, data))
                }
            }, {
                // On failure it only shows the error; the activity stays open with the text still
                // in place.
                it.toast()
            })
        }
    }

    /**
     * 展示新手引导
     */
    fun setGuideDialog(saveBtn: View, editBtn: View, imgBtn: View) {
        // Each button's window position plus half its size gives its centre; a button at (100, 40)
        // sized 60×30 yields Position(130, 55).
        val saveBtnLocation = intArrayOf(0, 0)
        saveBtn.getLocationInWindow(saveBtnLocation)
        val editImgLocation = intArrayOf(0, 0)
        editBtn.getLocationInWindow(editImgLocation)
        val noteImgLocation = intArrayOf(0, 0)
        imgBtn.getLocationInWindow(noteImgLocation)

        val noteTextGuide = NoteTextGuideDialog(mvpActivity)
        noteTextGuide.providePositions(
                NoteTextGuideDialog.Position(saveBtnLocation[0] + saveBtn.width / 2, saveBtnLocation[1] + saveBtn.height / 2),
                NoteTextGuideDialog.Position(editImgLocation[0] + editBtn.width / 2, editImgLocation[1] + editBtn.height / 2),
                NoteTextGuideDialog.Position(noteImgLocation[0] + imgBtn.width / 2, noteImgLocation[1] + imgBtn.height / 2)
        )
        noteTextGuide.show()
    }

    companion object {
        /**
         * Intent extra key for the note text result.
         */
        const val PARAM_NOTE_TEXT_RESULT = "note_text"
    }
}
