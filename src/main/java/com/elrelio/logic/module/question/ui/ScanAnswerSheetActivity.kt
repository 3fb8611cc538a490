/*
 * Shows the answer sheet for a scanned paper, lets the user photograph handwritten answers to
 * subjective questions, and submits the paper with or without AI correction. loadData hands the
 * launch URL to the presenter and asks for the paper detail. The presenter then calls back through
 * provideQuesList, aiCount, ocrSuccess, alertNotComplete and submitSuccess. The isChecked flag is
 * shared by the submit button, the AI toggle and the unfinished-paper dialog, and true means
 * submitting without AI correction. A photo event marks its question as busy and disables
 * submitting until ocrSuccess arrives, and local photo files are deleted when the screen is
 * destroyed.
 */
package com.elrelio.logic.module.question.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.drawable
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.ifNullOrBlank
import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.click
import com.elrelio.common.res.constant.SubjectivityPhotoPath
import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.common.ui.dialog.MsgDialogAction
import com.elrelio.common.ui.titlebar.CommonTitleBar
import com.elrelio.common.ui.titlebar.TitleBackListener
import com.elrelio.logic.R
import com.elrelio.logic.module.question.adapter.ScanAnswerSheetAdapter
import com.elrelio.logic.module.question.constracts.AnswerSheetSection
import com.elrelio.logic.module.question.constracts.ScanAnswerSheetPresenter
import com.elrelio.logic.module.question.constracts.ScanAnswerSheetView
import com.elrelio.logic.module.question_v2.dialog.QuesMessageDialog
import com.elrelio.logic.module.question_v2.dialog.QuesPhotoPreviewDialog
import com.elrelio.logic.module.question_v2.ui.QuesPhotoRecognitionActivity
import com.elrelio.logic.module.question_v2.utils.deleteSubjectivePhoto
import com.elrelio.logic.module.question_v2.utils.deleteSubjectivePhotoByDir
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.ext.buildMsgDialog
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.PaperDetail
import com.elrelio.service_lib.api.bean.QuesAnswer
import org.simple.eventbus.Subscriber

//扫描答题卡
class ScanAnswerSheetActivity : BaseMvpActivity<ScanAnswerSheetPresenter>(), ScanAnswerSheetView {
    override fun providePresenter(): ScanAnswerSheetPresenter = ScanAnswerSheetPresenter(this)

    override fun provideViewRes(): Int = R.layout.activity_scan_answer_sheet

    override fun useEventBus(): Boolean = true

    override fun initView() {
        // Pads the root view by the keyboard insets so the keyboard does not cover input fields,
        // and returns the insets unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.ll_root_view)) { v, insets ->
            val bottom = insets.getInsets(WindowInsetsCompat.Type.ime())
            v.setPadding(bottom.left, bottom.top, bottom.right, bottom.bottom)
            insets
        }
        val tvTopTips = findViewById<TextView>(R.id.tv_top_tips)
        val tipsDrawable = ShapeBuilder()
        tipsDrawable.corner(8f)
        tipsDrawable.solid("#FFE3D3")
        tipsDrawable.stroke("#FFF1E7", 0.5f)
        tvTopTips.background = tipsDrawable.build()
        // The adapter must exist before provideQuesList runs, because that callback silently does
        // nothing while answerSheetAdapter is null.
        initRV()
        // The title bar's back button goes through onBackPressed, so it shows the same exit
        // confirmation as the system back key.
        findViewById<CommonTitleBar>(R.id.title_bar).setTitleBackListener(object : TitleBackListener {
            override fun onBack() {
                this@ScanAnswerSheetActivity.onBackPressed()
            }
        })
    }

    override fun loadData() {
        // A missing "url" extra is passed to the presenter as an empty string.
        presenter?.parseUrlParam(intent.getStringExtra("url") ?: "")
        presenter?.paperDetail()
    }

    /**
     * Called with the remaining AI-correction count, the page to open for getting more, and an
     * optional server text that replaces the button label when it is not blank.
     */
    override fun aiCount(count: Int, routerUrl: String, desc: String?) {
        val tvTopTips = findViewById<TextView>(R.id.tv_top_tips)
        tvTopTips.visibility = if (presenter?.hasSubjective == true) View.VISIBLE else View.GONE
        val tvCheckAI = findViewById<TextView>(R.id.cb_check_ai)
        tvCheckAI.visibility = if (presenter?.hasSubjective == true) View.VISIBLE else View.GONE
        // A paper without subjective questions has nothing to correct, so isChecked is forced to
        // true and the button becomes a plain submit.
        if (presenter?.hasSubjective == false) {
            isChecked = true
            switchCheckText(tvCheckAI)
            findViewById<TextView>(R.id.tv_submit_answer_sheet).apply {
                this.text = "交卷"
                background = drawable(R.drawable.shape_blue_round_corner_btn_bg)
            }
        } else {
            // setOnClickListener replaces any earlier listener, so each aiCount call rebinds the
            // toggle to its own count and desc.
            findViewById<TextView>(R.id.cb_check_ai).setOnClickListener {
                isChecked = !isChecked
                submitStyle(count, desc, this@ScanAnswerSheetActivity, isChecked)
            }
            submitStyle(count, desc, this, isChecked)
        }
        // This handler also captures count, desc and routerUrl from the aiCount call that set it.
        findViewById<TextView>(R.id.tv_submit_answer_sheet).click {
            if (presenter?.hasSubjective == true) {
                // The value is inverted because isChecked means AI correction is off, so checked
                // is true when AI correction is wanted.
                val checked = !isChecked
                // Without remaining AI corrections (or with a server hint), go fetch more first
                if (checked && (count == 0 || !desc.isNullOrBlank())) {
                    // Lets onResume ask for the count again when the user comes back from the
                    // routed page.
                    presenter?.needRefreshAiCount = true
                    MbaRouter.routerWithUrl(routerUrl)
                    return@click
                }
                presenter?.submitPaper(checked)
            } else {
                presenter?.submitPaper(false)
            }
        }
    }

    private fun submitStyle(count: Int, desc: String?, activity: ScanAnswerSheetActivity, isChecked: Boolean) {
        // The popup is hidden when AI correction is off, when the user is not logged in, or when
        // attempts remain and there is no server text. For example, count 3 with null desc hides
        // it, while count 0 shows it to a logged-in user who has AI on.
        if (isChecked || !SessionController.isLogin() || (count != 0 && (desc == null || desc.isBlank()))) {
            activity.findViewById<ImageView>(R.id.popup_view)?.visibility = View.GONE
        } else {
            activity.findViewById<ImageView>(R.id.popup_view)?.visibility = View.VISIBLE
        }
        val submit = activity.findViewById<TextView>(R.id.tv_submit_answer_sheet)
        submit.background = if (isChecked) {
            activity.findViewById<TextView>(R.id.tv_submit_answer_sheet).text = "交卷"
            activity.drawable(R.drawable.shape_blue_round_corner_btn_bg)
        } else {
            // A non-blank desc is used as it stands. Otherwise the count picks the label: 5 gives
            // the label with "余5次", -2 gives the label without a count, -1 names the course's
            // free corrections, and only 0 asks the user to get more attempts, as the click does.
            activity.findViewById<TextView>(R.id.tv_submit_answer_sheet).text =
                desc.ifNullOrBlank {
                    when {
                        count == -2 -> "AI批改交卷"
                        count == -1 -> "AI批改交卷（课程专享免费批改）"
                        count != 0 -> "AI批改交卷（余${count}次）"
                        else -> "暂无AI批改次数，获取次数"
                    }
                }
            activity.drawable(R.drawable.bg_ai_correction_1)
        }
        val tvCheckAI = activity.findViewById<TextView>(R.id.cb_check_ai)
        activity.switchCheckText(tvCheckAI)
    }

    /**
     * True means submit without AI correction. It starts false, so AI correction is selected until
     * the user toggles it or the paper has no subjective questions.
     */
    private var isChecked = false
    private fun switchCheckText(tvCheckAI: TextView) {
        tvCheckAI.text = if (isChecked) "切换为主观题批改" else "切换为主观题不批改"
    }

    override fun provideQuesList(quesList: ArrayList<AnswerSheetSection>) {
        answerSheetAdapter?.setNewData(quesList)
    }

    private var answerSheetAdapter: ScanAnswerSheetAdapter? = null
    private fun initRV() {
        // Starts with no data, and provideQuesList fills it later.
        answerSheetAdapter = ScanAnswerSheetAdapter(mutableListOf())
        answerSheetAdapter?.setOnItemChildClickListener { _, view, position ->
            val answerSheet = answerSheetAdapter?.getItem(position)?.t ?: return@setOnItemChildClickListener

            when (view.id) {
                R.id.text_photo_tv -> {//手写区域点击【拍照批阅】
                    startRecognitionActivity(answerSheet)
                }

                R.id.tv_ques_preview -> {//手写区域点击【预览】
                    // Status 1 is set by eventSubscriber while OCR is running, so preview does
                    // nothing until ocrSuccess replaces it.
                    if (answerSheet.ocrStatus == 1) {//ocr发送中
                        return@setOnItemChildClickListener
                    }
                    KeyboardUtils.hideSoftInput(this)
                    // When there are local photos, the preview dialog opens, and its action
                    // deletes them. With no photos, the tap goes to the camera recognition flow
                    // instead.
                    if (!answerSheet.localImgList.isNullOrEmpty()) {
                        QuesPhotoPreviewDialog(this, photoPreviewAction(this, answerSheet)).apply {
                            setImageUrl(answerSheet.localImgList ?: arrayListOf())
                            show()
                        }
                    } else {
                        startRecognitionActivity(answerSheet)
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv_answer_sheet).apply {
            layoutManager = object : LinearLayoutManager(context) {}
            layoutManager = LinearLayoutManager(this@ScanAnswerSheetActivity)
            adapter = answerSheetAdapter
        }
    }

    override fun alertNotComplete() {
        // msgDialog is declared before it is assigned so the action callbacks can dismiss their
        // own dialog, which is the result of build().
        var msgDialog: MessageDialog? = null
        msgDialog = MessageDialog(this).apply {
            setMsg(this@ScanAnswerSheetActivity.resources.getString(R.string.ques_unComplete_alert))
            addAction(object : MsgDialogAction {
                override fun conformAction() {
                    // Passes the same AI-correction flag that the submit button computes as
                    // !isChecked.
                    presenter?.doSubmit(!isChecked)
                    msgDialog?.dismiss()
                }

                override fun cancelAction() {
                    msgDialog?.dismiss()
                }

            })
        }.build()
        msgDialog?.show()
    }

    override fun submitSuccess(data: PaperDetail) {
        // The history id may be null. finish() stops back navigation from returning to a paper
        // that has already been submitted.
        internalStartActivity(this, ExamReportActivity::class.java, arrayOf("history_id" to data.history?.id))
        this@ScanAnswerSheetActivity.finish()
    }

    /**
     * Removes the stored photos for this question and clears its recognized text and local image
     * list. The whole list is refreshed because the row's position is not known here.
     */
    private fun clearRecognitionData(quesAnswer: QuesAnswer) {
        deleteSubjectivePhoto(quesAnswer.ques?.subject ?: 0, quesAnswer.quesId)
        quesAnswer.userSign = ""
        quesAnswer.localImgList = null
        answerSheetAdapter?.notifyDataSetChanged()
    }

    /**
     * Builds the callback for the overwrite dialog: it clears the existing text and photos first,
     * then opens recognition for the same subject and question.
     */
    private fun recognitionConfirmAction(quesAnswer: QuesAnswer, activity: ScanAnswerSheetActivity): () -> Unit {
        return {
            val subject = quesAnswer.ques?.subject ?: 0
            clearRecognitionData(quesAnswer)
            QuesPhotoRecognitionActivity.start(activity, subject, quesAnswer.quesId)
        }
    }

    /**
     * Deletes each local photo file and then clears the question, which also deletes the photos
     * stored by subject and question id.
     */
    private fun photoPreviewAction(activity: ScanAnswerSheetActivity, quesAnswer: QuesAnswer): () -> Unit {
        return {
            quesAnswer.localImgList?.forEach { img ->
                deleteSubjectivePhotoByDir(img)
            }
            activity.clearRecognitionData(quesAnswer)
        }
    }

    private fun startRecognitionActivity(quesAnswer: QuesAnswer) {
        // Recognized text already in the box would be overwritten, so the user is asked before the
        // camera opens.
        if (!quesAnswer.userSign.isNullOrBlank()) {
            QuesMessageDialog(this)
                .setContent("识别图片会覆盖当前文本框内容，是否继续？")
                .setConfirm("识别图片")
                .setCancel("取消")
                .setConfirmBack(recognitionConfirmAction(quesAnswer, this))
                .show()
        } else {
            val subject = quesAnswer.ques?.subject ?: 0
            QuesPhotoRecognitionActivity.start(this, subject, quesAnswer.quesId)
        }
    }

    /**
     * Turns the toggle and submit button back on after eventSubscriber disabled them. The row is
     * matched by question id and subject, and OCR lines are joined with newlines, so ["a","b"]
     * becomes "a\nb". The status passed in replaces the busy value of 1.
     */
    override fun ocrSuccess(event: SubjectivityPhotoPath, ocrText: List<String>, ocrStatus: Int, ocrErrorDesc: String) {
        findViewById<TextView>(R.id.cb_check_ai).isEnabled = true
        findViewById<TextView>(R.id.tv_submit_answer_sheet).isEnabled = true
        answerSheetAdapter?.data?.apply {
            forEachIndexed { index, answerSheet ->
                if (!answerSheet.isHeader) {
                    if (answerSheet.t.quesId == event.quesId && answerSheet.t.ques?.subject == event.subject) {
                        answerSheet.t.run {
                            userSign = ocrText.joinToString("\n")
                            userSignImgList = event.toRemoteOCRPath()
                            this.ocrErrorDesc = ocrErrorDesc
                            this.ocrStatus = ocrStatus
                        }
                        answerSheetAdapter?.notifyItemChanged(index)
                    }
                }
            }
        }
    }

    /**
     * Receives the photos taken for a subjective question and starts OCR on them.
     */
    @Subscriber
    fun eventSubscriber(event: SubjectivityPhotoPath) {
        // Each matching row gets its local photo paths and is marked busy (status 1) before OCR
        // starts, so previews are ignored in the meantime.
        answerSheetAdapter?.data?.apply {
            forEachIndexed { index, answerSheet ->
                if (!answerSheet.isHeader) {
                    if (answerSheet.t.quesId == event.quesId && answerSheet.t.ques?.subject == event.subject) {
                        answerSheet.t.apply {
                            localImgList = event.toLocalOCRPath()
                            ocrStatus = 1
                        }
                        answerSheetAdapter?.notifyItemChanged(index)
                    }
                }
            }
        }
        presenter?.startOCR(event)
        // Keeps the user from toggling or submitting until ocrSuccess re-enables the buttons.
        findViewById<TextView>(R.id.cb_check_ai).isEnabled = false
        findViewById<TextView>(R.id.tv_submit_answer_sheet).isEnabled = false
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the count only after the user was sent away to get more attempts.
        if (presenter?.needRefreshAiCount == true) {
            presenter?.aiCount()
        }
    }

    override fun onBackPressed() {
        // When canFinish returns false, the screen closes at once. Otherwise, including when the
        // presenter is null, a dialog warns that the answers will be cleared.
        if (presenter?.canFinish(answerSheetAdapter?.data) == false) {
            super.onBackPressed()
        } else {
            buildMsgDialog(
                msg = "您还未交卷,退出将清空所有作答内容，确认退出？",
                conformText = "  确认  ",
                cancelText = "继续作答") {
                // Calls the Activity's own back handling, bypassing this override, so the
                // confirmation dialog is not shown again.
                super.onBackPressed()
            }?.show()
        }
    }

    override fun onDestroy() {
        // Deletes the local photo files of every question row, skipping headers, so captured
        // images do not outlive the screen.
        answerSheetAdapter?.data?.filter { !it.isHeader }?.forEach { item ->
            item.t.localImgList?.forEach { img ->
                deleteSubjectivePhotoByDir(img)
            }
        }
        super.onDestroy()
    }
}
