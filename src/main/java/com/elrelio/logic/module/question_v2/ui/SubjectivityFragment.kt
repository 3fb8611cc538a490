/*
 * Runs one subjective question page in the question bank. The user can type an answer, which for
 * some question types is split into a title line and a body, or photograph an answer and have it
 * recognised by OCR. In resolve mode the page shows the user's answer, the scores and the
 * reference answer instead. Answers leave the page as QBIntentEvent messages through send, and
 * results come back two ways: through the view model's uiEffectFlow (translation and OCR text) and
 * through event bus subscribers carrying photo paths. OCR progress lives in qModel (startOCR,
 * resultOCR, initOCR, isSuccessOCR, isFailureOCR), and view visibility is switched to match it. A
 * draggable FlexLinearLayoutV2 panel sits under the topic view, and drag and keyboard callbacks
 * keep the panel's margins and height and the topic view's height in step.
 */
package com.elrelio.logic.module.question_v2.ui

import android.graphics.Typeface
import android.os.Build
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope

import com.elneren.common.ext.clearText
import com.elneren.common.ext.color
import com.elneren.common.ext.gone
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.visible
import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.click
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.CloseQuesPhotoRecognition
import com.elrelio.common.res.constant.RefreshQuesComment
import com.elrelio.common.res.constant.SubjectivityPhotoPath
import com.elrelio.logic.R
import com.elrelio.logic.module.login.launchLogin
import com.elrelio.logic.module.question.v2.QuesCommentView
import com.elrelio.logic.module.question.v2.topic.QuesTopicView
import com.elrelio.logic.module.question_v2.dialog.QuesMessageDialog
import com.elrelio.logic.module.question_v2.dialog.QuesPhotoPreviewDialog
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuesType
import com.elrelio.logic.module.question_v2.model.SubjectivityQuesModel
import com.elrelio.logic.module.question_v2.utils.deleteSubjectivePhoto
import com.elrelio.logic.module.question_v2.utils.fetchCroppedFiles
import com.elrelio.logic.module.question_v2.view.FlexLinearLayoutV2
import com.elrelio.logic.module.question_v2.view.QuesAnalyzeViewV2
import com.elrelio.logic.module.question_v2.view.QuestionBankTitle
import com.elrelio.logic.module.question_v2.view.SubjectivitySelfAnswerView
import com.elrelio.logic.module.question_v2.viewmodel.QBIntentEvent
import com.elrelio.logic.module.question_v2.viewmodel.QuestionOption
import com.elrelio.logic.module.question_v2.viewmodel.QuestionState
import com.elrelio.logic.module.question_v2.viewmodel.UIEffect
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.widget.RoundCornerTextView
import com.misalix.router.addRouterParam

import org.simple.eventbus.Subscriber

class SubjectivityFragment :
    BasicQuestionFragment<SubjectivityQuesModel>(R.layout.fragment_subjectivity_ques),
    FlexLinearLayoutV2.OnDragEdgeCallBack {

    /**
     * Panel top last reported after a drag in onDragFling. It starts at 0 until the first drag and
     * is used to put the panel back where the user left it once the soft keyboard closes.
     */
    private var currentTop = 0

    /**
     * Set once the soft input listener is registered, so this fragment registers it only once
     * however many times its view is created.
     */
    private var softInputListenerRegistered = false

    /**
     * Reads the question model that the creator of the fragment put under "model_data". The page
     * cannot be built without it.
     */
    override fun provideQuestionData(): SubjectivityQuesModel {
        val parcelable: SubjectivityQuesModel? = arguments?.let {
            // API 33 added the typed getParcelable overload. Older releases use the untyped call
            // with a safe cast, so a value of another type also ends up null.
            if (Build.VERSION.SDK_INT >= 33) {
                it.getParcelable("model_data", SubjectivityQuesModel::class.java)
            } else {
                it.getParcelable<Parcelable>("model_data") as? SubjectivityQuesModel
            }
        }
        // Throws IllegalStateException when arguments are missing or the key holds no matching
        // model.
        return checkNotNull(parcelable)
    }


    /**
     * These lookups go through requireView on every call, so they are valid only while the
     * fragment's view exists.
     */
    override val titleLayout: QuestionBankTitle
        get() = requireView().findViewById(R.id.ques_title)

    override val quesTopicView: QuesTopicView
        get() = requireView().findViewById(R.id.tv_ques_content)

    override val quesCommentView: QuesCommentView
        get() = requireView().findViewById(R.id.comment_view)

    override val quesAnalyzeView: QuesAnalyzeViewV2
        get() = requireView().findViewById(R.id.analyze_view)

    override fun initView() {
        super.initView()

        // Registers this fragment so that drags on the panel reach onDragFling.
        requireView().findViewById<FlexLinearLayoutV2>(R.id.layout_content).onDragEdgeCallBack = this

        activity?.window?.takeIf { !softInputListenerRegistered }?.let {
            softInputListenerRegistered = true
            // Height passed to the listener is the keyboard height, and 0 means the keyboard is
            // closed. Each branch resizes the panel and then resizes the topic view to the panel's
            // current bottom minus top.
            KeyboardUtils.registerSoftInputChangedListener(it, object :
                KeyboardUtils.OnSoftInputChangedListener {
                override fun onSoftInputChanged(height: Int) {
                    if (view == null) return
                    // Only the page the user is currently on reacts, so other question pages
                    // sharing the activity window leave their panels alone.
                    if (requireView().findViewById<FlexLinearLayoutV2>(R.id.layout_content) != null && qModel.isCurVisible) {
                        // Keyboard closed: the bottom margin drops back to 0 and the panel height
                        // returns to currentTop. For example, after a drag that left currentTop at
                        // 600, the panel goes back to 600 no matter how far it was stretched while
                        // the keyboard was open.
                        if (height == 0) {
                            val lp: View? =
                                requireView().findViewById<FlexLinearLayoutV2>(R.id.layout_content)

                            val left = (lp?.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
                            val top = (lp?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
                            val right = (lp?.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
                            // 键盘关闭时将底部间距设为0
                            if (lp != null) {
                                (lp.layoutParams as FrameLayout.LayoutParams).setMargins(
                                    left,
                                    top,
                                    right,
                                    0
                                )
                                // Assigning layoutParams back is what requests a new layout.
                                // Changing the margins in place would not re-lay out the panel.
                                lp.layoutParams = (lp.layoutParams as FrameLayout.LayoutParams)
                            }
                            requireView().findViewById<FlexLinearLayoutV2>(R.id.layout_content).onChangeHeight(
                                currentTop
                            )
                            // Bottom and top are read right away, so they come from the last
                            // completed layout pass rather than the one just requested.
                            requireView().findViewById<QuesTopicView>(R.id.tv_ques_content).updateHeight(
                                requireView().findViewById<FlexLinearLayoutV2>(
                                    R.id.layout_content
                                ).bottom - requireView().findViewById<FlexLinearLayoutV2>(
                                    R.id.layout_content
                                ).top
                            )
                        } else if (qModel.isVisible) {
                            // Keyboard open: the bottom margin becomes the keyboard height so the
                            // panel sits above the keyboard.
                            val lp: View? =
                                requireView().findViewById<FlexLinearLayoutV2>(R.id.layout_content)
                            val left = (lp?.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
                            val top = (lp?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
                            val right = (lp?.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
                            // 键盘打开时设置间隔为键盘高度
                            if (lp != null) {
                                (lp.layoutParams as FrameLayout.LayoutParams).setMargins(
                                    left,
                                    top,
                                    right,
                                    height
                                )
                                lp.layoutParams = (lp.layoutParams as FrameLayout.LayoutParams)
                            }
                            // Panel height becomes maxScrollTop plus the keyboard height. For
                            // example, a maxScrollTop of 300 with an 800 px keyboard gives
                            // onChangeHeight(1100).
                            requireView().findViewById<FlexLinearLayoutV2>(R.id.layout_content).onChangeHeight(
                                requireView().findViewById<FlexLinearLayoutV2>(
                                    R.id.layout_content
                                ).getMaxScrollTop() + height
                            )
                            requireView().findViewById<QuesTopicView>(R.id.tv_ques_content).updateHeight(
                                requireView().findViewById<FlexLinearLayoutV2>(
                                    R.id.layout_content
                                ).bottom - requireView().findViewById<FlexLinearLayoutV2>(
                                    R.id.layout_content
                                ).top
                            )
                        }
                    }


                }
            })
        }


        // Hides the keyboard first. If a recognition has already succeeded, it shows the local
        // photos in a preview whose action clears the old result and starts a new capture.
        // Otherwise it goes straight to capture.
        requireView().findViewById<TextView>(R.id.btn_photograph_recognition).click {
            hideKeyboard()
            // Read once, so exactly one of the two paths below runs even if the callback changes
            // the model's OCR state.
            val successOCR = qModel.isSuccessOCR()
            if (successOCR) {
                QuesPhotoPreviewDialog(requireActivity()) {
                    clearRecognitionData()
                    startRecognitionActivity()
                }.setImageUrl(qModel.localOCRPath ?: mutableListOf()).show()
            }
            if (!successOCR) {
                startRecognitionActivity()
            }
        }

        // Example image opens the route held in routerPathExample.
        requireView().findViewById<ImageView>(R.id.iv_ai_correction_example).click {
            hideKeyboard()
            MbaRouter.routerWithUrl(qModel.routerPathExample)
        }

        // Retry button on the OCR failure view, which goes through the same overwrite check as the
        // first capture.
        requireView().findViewById<TextView>(R.id.btn_restart_upload).click {
            startRecognitionActivity()
        }

        // Opens the subjective grading page, carrying showKeepPracticing as a router parameter. If
        // the router intercepts the jump, the host activity is finished.
        requireView().findViewById<SubjectivitySelfAnswerView>(R.id.layout_self_answer).setDetailsCommentClick {
            MbaRouter.routerWithUrl(
                qModel.routerSubjectivePg.addRouterParam("showKeepPracticing" to qModel.showKeepPracticing),
                onInterrupt = {
                    activity?.finish()
                }
            )

        }

        // Previews the uploaded (remote) photos, opening at the one the user tapped.
        requireView().findViewById<SubjectivitySelfAnswerView>(R.id.layout_self_answer).setPhotoPreView { index ->
            QuesPhotoPreviewDialog(requireActivity()).setImageUrl(
                qModel.remoteOCRPath ?: mutableListOf()
            ).setDefaultIndex(index).show()
        }

        // Title field and its divider appear only for the question types accepted by
        // showTitleInput. The same check decides how answers are joined and split throughout this
        // class.
        requireView().findViewById<EditText>(R.id.et_subjective_answer_title).visible(showTitleInput())
        requireView().findViewById<View>(R.id.view_line).visible(showTitleInput())
        // Example icon appears only when a tip message exists, and that tip also serves as the
        // answer field's hint.
        requireView().findViewById<ImageView>(R.id.iv_ai_correction_example).visible(!qModel.subjectiveTipMsg.isNullOrEmpty())
        requireView().findViewById<EditText>(R.id.et_subjective_answer).hint = qModel.subjectiveTipMsg

        // Logged-in users open SingleQuesAnalyzeActivity for this question, and everyone else is
        // sent to login.
        titleLayout?.onRightClick = {
            if (SessionController.isLogin()) {
                val params = arrayOf<Pair<String, Any?>>("quesId" to qModel.questionId)
                // 未指定来源时补上当前页面名作为 from_source
                if (params.any { it.first == "from_source" }) {
                    internalStartActivity(requireActivity(), SingleQuesAnalyzeActivity::class.java, params)
                } else {
                    val list = params.toMutableList()
                    list.add(Pair("from_source", getViewName()))
                    internalStartActivity(
                        requireActivity(),
                        SingleQuesAnalyzeActivity::class.java,
                        list.toTypedArray()
                    )
                }
            } else {
                requireContext().launchLogin()
            }
        }
    }

    /**
     * Top is the panel's new top edge. The topic view is sized to it, and the panel's currentTop()
     * is cached for restoring after the keyboard closes.
     */
    override fun onDragFling(top: Int, bottom: Int, scrollY: Int) {
        requireView().findViewById<QuesTopicView>(R.id.tv_ques_content)?.updateHeight(top)
        currentTop = requireView().findViewById<FlexLinearLayoutV2>(
            R.id.layout_content
        ).currentTop()
    }

    /**
     * Requests the question details. It then starts two collectors that run while the lifecycle is
     * at least STARTED and are suspended below it.
     */
    override fun onLoadData() {
        send(QBIntentEvent.OnLoadQuesDetails(qModel.questionId, qModel.questionPaperId))

        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // Effects carry a quesId, and those meant for other questions are ignored here.
            viewModel.uiEffectFlow.collect { effect ->
                when (effect) {
                    is UIEffect.OnShowTranslatePopup -> {
                        if (effect.quesId == qModel.questionId) {
                            showTranslatePopup(effect.translate)
                        }
                    }

                    else -> {}
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // OCR results for this question are applied through setOCRContext, which is the step
            // that clears the loading view shown by startOCR.
            viewModel.uiEffectFlow.collect { effect ->
                when (effect) {
                    is UIEffect.OnSubjectivePhotoOCR -> {
                        if (effect.quesId == qModel.questionId) {
                            setOCRContext(effect.text, effect.isSuccess)
                        }

                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Answer mode: shows the input panel, hides the self-answer block, wires both text watchers
     * and then restores any saved answer.
     */
    override fun onShouldShowQuestionAnswer(state: QuestionState.QuesAnswerState) {
        super.onShouldShowQuestionAnswer(state)

        requireView().findViewById<FlexLinearLayoutV2>(R.id.layout_content).visible()
        // Posted so the topic view is sized from currentTop() after the panel, just made visible,
        // has been laid out.
        requireView().findViewById<FlexLinearLayoutV2>(R.id.layout_content).post {
            requireView().findViewById<QuesTopicView>(R.id.tv_ques_content).updateHeight(requireView().findViewById<FlexLinearLayoutV2>(
                R.id.layout_content
            ).currentTop())
        }


        requireView().findViewById<SubjectivitySelfAnswerView>(R.id.layout_self_answer).gone()

        requireView().findViewById<EditText>(R.id.et_subjective_answer).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // In the predict-score store type, typing neither updates the counter nor sends an
                // answer.
                if (viewModel.fetchStatic()?.quesStoreType() != QuesStoreType.STORE_TYPE_PREDICT_SCORE) {
                    val content = s.toString()
                    requireView().findViewById<TextView>(R.id.tv_ques_subjective_answer_count).text =
                        getString(R.string.ques_exam_subjective_answer_count_temp).format(content.length)
                    // Past 2000 characters the user is only warned. The text is not cut, and it is
                    // still sent below.
                    if (content.length >= 2000) {
                        toastShort(R.string.com_text_too_long_alert)
                    }
                    // Answer format shared with the title watcher and with restoring: title, a
                    // newline, then the body. For example, title "A" with body "B\nC" is sent as
                    // "A\nB\nC". When both fields are empty an empty string is sent instead of a
                    // lone "\n".
                    val result = if (showTitleInput()) {
                        if (requireView().findViewById<EditText>(R.id.et_subjective_answer_title).length() == 0 && content.length == 0) {
                            QBIntentEvent.OnSubjectivityAnswer(qModel.questionId, "")
                        } else {
                            QBIntentEvent.OnSubjectivityAnswer(
                                qModel.questionId,
                                "${
                                    requireView().findViewById<EditText>(R.id.et_subjective_answer_title).text.toString()
                                }\n${content}"
                            )
                        }
                    } else {
                        QBIntentEvent.OnSubjectivityAnswer(qModel.questionId, content)
                    }
                    send(result)
                }
            }
        })

        // Mirror of the body watcher for the title field, building the same title-newline-body
        // string so that either field's edit sends the full answer.
        requireView().findViewById<EditText>(R.id.et_subjective_answer_title).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (viewModel.fetchStatic()?.quesStoreType() != QuesStoreType.STORE_TYPE_PREDICT_SCORE) {
                    val title = s.toString()
                    val result =
                        if (title.isEmpty() && requireView().findViewById<EditText>(R.id.et_subjective_answer).length() == 0) {
                            QBIntentEvent.OnSubjectivityAnswer(qModel.questionId, "")
                        } else {
                            QBIntentEvent.OnSubjectivityAnswer(
                                qModel.questionId,
                                "${title}\n${
                                    requireView().findViewById<EditText>(R.id.et_subjective_answer).text.toString()
                                }"
                            )
                        }
                    send(result)
                }
            }
        })

        // Both watchers are already attached, so the setText calls here also send the restored
        // answer. The split is at the first newline, which matches the joined format above. If a
        // title-type answer has no newline, the whole answer goes into the title and the body is
        // left empty.
        state.questionOption.userSign.let {
            if (it.isNotEmpty()) try {
                if (showTitleInput()) {
                    val index = it.indexOf("\n").takeIf { i -> i >= 0 } ?: it.length
                    requireView().findViewById<EditText>(
                        R.id.et_subjective_answer_title
                    ).setText(it.substring(0, index))
                    requireView().findViewById<EditText>(
                        R.id.et_subjective_answer
                    ).setText(it.substring(minOf(index + 1, it.length), it.length))
                } else {
                    requireView().findViewById<EditText>(R.id.et_subjective_answer).setText(state.questionOption.userSign)
                }
            } catch (e: Exception) {
                printErrorLog("SubjectivityFragment userSign ${e.message}")
            }
        }
        // Passes isSingleSubjective and the label through to the title bar's right-hand view.
        titleLayout?.setRightView(qModel.isSingleSubjective, "查看解析")
    }

    /**
     * Resolve mode: freezes topic scrolling, fills and shows the self-answer block, hides the
     * input panel, shows the reference answer and may scroll to the score.
     */
    override fun onShouldShowQuestionResolve(state: QuestionState.QuesResolveState) {
        super.onShouldShowQuestionResolve(state)

        requireView().findViewById<QuesTopicView>(R.id.tv_ques_content).setEnabledScroll(false)


        setSelfAnswer(option = state.questionOption)
        requireView().findViewById<FlexLinearLayoutV2>(R.id.layout_content).gone()

        requireView().findViewById<QuesAnalyzeViewV2>(R.id.analyze_view).setReferenceAnswer(state.questionOption.right)
        canScrollToScoreView(state.questionOption)
    }

    override fun onTranslate(text: String) {
        send(QBIntentEvent.OnTranslate(qModel.questionId, text))
    }

    /**
     * 界面首次可见的时候调用，初始图片数量
     */
    override fun onFirstVisible() {
        changePhotoCount()
    }

    /**
     * Applies an OCR result. It hides the loading view, records the outcome in the model, and
     * shows either the failure view or the answer layout. On success, text[0] becomes the title
     * when a title field is shown and the rest is joined by newlines into the body. For example,
     * ["T","L1","L2"] fills title "T" and body "L1\nL2" and sends "T\nL1\nL2". On failure,
     * text[0], when present, is shown as the error message.
     */
    fun setOCRContext(text: List<String>, isSuccess: Boolean) {
        requireView().findViewById<ConstraintLayout>(R.id.ocr_loading).visible(false)
        qModel.resultOCR(isSuccess)
        requireView().findViewById<ConstraintLayout>(R.id.ocr_failure).visible(!isSuccess)
        requireView().findViewById<LinearLayout>(R.id.layout_subjective_answer).visible(isSuccess)

        if (isSuccess) {
            // Successful but empty text leaves the fields as they are and sends nothing, yet the
            // label below still switches to the highlighted style.
            if (text.isNotEmpty()) {
                if (showTitleInput()) {
                    requireView().findViewById<EditText>(
                        R.id.et_subjective_answer_title
                    ).setText(text.first())
                    requireView().findViewById<EditText>(R.id.et_subjective_answer).setText(
                        text.subList(
                            1,
                            text.size
                        ).joinToString("\n")
                    )
                } else {
                    requireView().findViewById<EditText>(
                        R.id.et_subjective_answer
                    ).setText(text.joinToString("\n"))
                }

                send(
                    QBIntentEvent.OnSubjectivityAnswer(
                        qModel.questionId,
                        text.joinToString("\n")
                    )
                )
            }

            requireView().findViewById<TextView>(R.id.tv_answer_label).text = "检查分段及文本内容"
            requireView().findViewById<TextView>(R.id.tv_answer_label).typeface = Typeface.DEFAULT_BOLD
            requireView().findViewById<TextView>(
                R.id.tv_answer_label
            ).setTextColor(requireContext().color(R.color.mba_money_color))
        }

        if (!isSuccess) {
            requireView().findViewById<TextView>(R.id.tv_ocr_error).text =
                text.firstOrNull() ?: "识别失败，建议重新完善一下再来"
            requireView().findViewById<TextView>(R.id.tv_answer_label).text = ""
        }

    }

    /**
     * Starts photo capture for this subject and question. Existing text in either field needs
     * confirmation first, because recognised text will replace it. Confirming clears both fields,
     * which through the watchers sends an empty answer.
     */
    fun startRecognitionActivity() {
        if (requireView().findViewById<EditText>(R.id.et_subjective_answer).text.length > 0 || requireView().findViewById<EditText>(
                R.id.et_subjective_answer_title
            ).text.length > 0
        ) {
            QuesMessageDialog(requireActivity()).setContent("识别图片会覆盖当前文本框内容，是否继续？")
                .setConfirm("识别图片").setCancel("取消").setConfirmBack {
                    requireView().findViewById<EditText>(R.id.et_subjective_answer_title).clearText()
                    requireView().findViewById<EditText>(R.id.et_subjective_answer).clearText()
                    QuesPhotoRecognitionActivity.start(
                        requireContext(),
                        subjectId(),
                        qModel.questionId
                    )
                }.show()
        } else {
            // After a failed recognition, the OCR state is reset and the answer layout replaces
            // the failure view before a new capture starts.
            if (qModel.isFailureOCR()) {
                qModel.initOCR()
                requireView().findViewById<ConstraintLayout>(R.id.ocr_failure).gone()
                requireView().findViewById<LinearLayout>(R.id.layout_subjective_answer).visible()
            }
            QuesPhotoRecognitionActivity.start(requireContext(), subjectId(), qModel.questionId)
        }
    }

    /**
     * Undoes a previous recognition: it resets OCR state, deletes the stored photos for this
     * question, empties both fields, returns the label to its default plain grey style, drops the
     * photo paths and sends a photo save with false.
     */
    fun clearRecognitionData() {
        qModel.initOCR()
        deleteSubjectivePhoto(subjectId(), qModel.questionId)
        requireView().findViewById<EditText>(R.id.et_subjective_answer_title).clearText()
        requireView().findViewById<EditText>(R.id.et_subjective_answer).clearText()
        requireView().findViewById<TextView>(R.id.tv_answer_label).text = "输入答案"
        requireView().findViewById<TextView>(R.id.tv_answer_label).typeface = Typeface.DEFAULT
        requireView().findViewById<TextView>(
            R.id.tv_answer_label
        ).setTextColor(requireContext().color(R.color.colorTextGray))
        qModel.clearOCRPath()
        send(
            QBIntentEvent.OnSaveQuesPhoto(
                subjectId().toLong(),
                qModel.questionId,
                false
            )
        )
    }

    /**
     * Photo badge shows the number of cropped files stored for this subject and question, and it
     * is hidden when there are none.
     */
    private fun changePhotoCount() {
        val size = fetchCroppedFiles(subjectId(), qModel.questionId).size
        requireView().findViewById<RoundCornerTextView>(R.id.tv_photo_count).visible(size > 0)
        requireView().findViewById<RoundCornerTextView>(R.id.tv_photo_count).text = "$size"
    }

    @Subscriber
    private fun refreshCommentQues(refreshQuesComment: RefreshQuesComment) {
        if (refreshQuesComment.quesId == qModel.questionId) {
            send(QBIntentEvent.OnRefreshCommentQues(qModel.questionId, qModel.questionId))
        }
    }

    @Subscriber
    private fun refreshQuesPhotoFile(onClosePage: CloseQuesPhotoRecognition) {
        if (onClosePage.quesId == qModel.questionId) {
            changePhotoCount()
            qModel.localOCRPath = onClosePage.path.values.toList()
            send(QBIntentEvent.OnSaveQuesPhoto(subjectId().toLong(), qModel.questionId, false))
        }
    }

    @Subscriber
    private fun onTakePhotoCallBack(subjectivityPhotoPath: SubjectivityPhotoPath) {
        if (subjectivityPhotoPath.quesId == qModel.questionId) {
            qModel.remoteOCRPath = subjectivityPhotoPath.toRemoteOCRPath()
            qModel.localOCRPath = subjectivityPhotoPath.toLocalOCRPath()
            startOCR(subjectivityPhotoPath)
        }
    }

    /**
     * Title-plus-body input applies only to the ANALYSIS and ARGUMENTATION types. Every join and
     * split in this class branches on it.
     */
    private fun showTitleInput() =
        qModel.questionType == QuesType.ANALYSIS.id || qModel.questionType == QuesType.ARGUMENTATION.id

    /**
     * Marks OCR as running and shows the loading view, which stays until setOCRContext hides it.
     * The photo save sent here carries true, unlike the other saves, which carry false.
     */
    private fun startOCR(entity: SubjectivityPhotoPath) {
        qModel.startOCR()
        requireView().findViewById<ConstraintLayout>(R.id.ocr_loading).visible()
        send(QBIntentEvent.OnSaveQuesPhoto(entity.subject.toLong(), entity.quesId, true))
    }

    /**
     * Search-collection answers show only the score totals. Other answers show the user's text
     * with the remote photos plus the overall comment built from the option's scores and grading
     * status. The AI exam link is wired in both cases.
     */
    private fun setSelfAnswer(option: QuestionOption) {
        requireView().findViewById<SubjectivitySelfAnswerView>(R.id.layout_self_answer).visible()
        if (option.isSearchCollection) {
            requireView().findViewById<SubjectivitySelfAnswerView>(R.id.layout_self_answer)
                .setTotalScore(
                    score = option.score,
                    scoreAvg = option.scoreAvg,
                    scoreMax = option.scoreMax
                )
        } else {
            requireView().findViewById<SubjectivitySelfAnswerView>(R.id.layout_self_answer)
                .setSelfAnswer(option.userSign, qModel.remoteOCRPath)
            requireView().findViewById<SubjectivitySelfAnswerView>(R.id.layout_self_answer).setOverallComment(
                quesType = qModel.questionType,
                userSign = option.userSign,
                subjectivePgStatus = option.subjectivePgStatus,
                userScore = option.userScore,
                scoreAvg = option.scoreAvg,
                score = option.score,
                scoreMax = option.scoreMax,
                result = option.result
            )
        }
        requireView().findViewById<SubjectivitySelfAnswerView>(R.id.layout_self_answer).jumpAIQuesExam(qModel.questionId)
    }

    /**
     * Only for grading status 1 or 2, it scrolls so the self-answer block is at the top. The
     * scroll is posted so that the block's top is read after layout.
     */
    private fun canScrollToScoreView(option: QuestionOption){
        if (option.subjectivePgStatus == 1 || 2 == option.subjectivePgStatus){
            requireView().findViewById<NestedScrollView>(R.id.nested_scroll).post {
                requireView().findViewById<NestedScrollView>(R.id.nested_scroll)
                    .scrollTo(0, requireView().findViewById<SubjectivitySelfAnswerView>(R.id.layout_self_answer).top)
            }
        }
    }
}
