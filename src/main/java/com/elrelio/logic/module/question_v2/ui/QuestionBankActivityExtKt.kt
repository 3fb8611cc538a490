/*
 * Turns the one-shot UI effects that QuestionBankViewModel emits into screen actions on
 * QuestionBankActivity: dialogs, toasts, navigation, page switches and share sheets. handleEffect
 * subscribes once to the view model's effect flow, and a `when` on the effect type picks the
 * action. Many dialogs send the user's choice back through viewModel.handleIntentEvent, so the
 * view model receives an intent and may emit a further effect. The share helpers build image or
 * URL share UIs from a QuesShareEntity.
 */
package com.elrelio.logic.module.question_v2.ui

import androidx.viewpager2.widget.ViewPager2
import com.elneren.common.util.getCurrentTimeInMillis
import com.elneren.common.util.logD
import com.elneren.common.util.toastShort
import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.logic.R
import com.elrelio.logic.module.login.launchLogin
import com.elrelio.logic.module.question.ui.DraftPaperDialog
import com.elrelio.logic.module.question.ui.TestResultActivity
import com.elrelio.logic.module.question_v2.dialog.AISubmitWarnDialog
import com.elrelio.logic.module.question_v2.dialog.ExitPaperRecordDialog
import com.elrelio.logic.module.question_v2.dialog.QuesShareImgDialog
import com.elrelio.logic.module.question_v2.model.QuesShareEntity
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.utils.subscribeEffect
import com.elrelio.logic.module.question_v2.viewmodel.AISubmitAlert
import com.elrelio.logic.module.question_v2.viewmodel.QBIntentEvent
import com.elrelio.logic.module.question_v2.viewmodel.QuestionBankViewModel
import com.elrelio.logic.module.question_v2.viewmodel.UIEffect
import com.elrelio.logic.sys.dialog.CustomMsgDialog
import com.elrelio.logic.sys.ext.buildMsgDialog
import com.elrelio.logic.sys.ext.viewName
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.share.OnShareListener
import com.elrelio.logic.sys.utils.ShareImageCreator
import com.elrelio.logic.sys.widget.ShareSheet
import com.elrelio.logic.sys.widget.ShareType

/**
 * Call this once per activity instance; each call adds another subscription to uiEffectFlow, so
 * one effect would then be handled more than once.
 */
fun QuestionBankActivity.handleEffect(viewModel: QuestionBankViewModel) {
    subscribeEffect(viewModel.uiEffectFlow) { uiEffect ->
        when (uiEffect) {
            is UIEffect.OnFinish -> finish()

            is UIEffect.OnShowExitAlert -> {
                // Confirming the exit dialog only sends OnConformExitBefore back to the view
                // model, carrying the effect's shouldSave flag. Whether the answers are saved and
                // the screen finishes is left to later effects.
                ExitPaperRecordDialog(
                    this, uiEffect.title, uiEffect.msg
                ) {
                    viewModel.handleIntentEvent(
                        QBIntentEvent.OnConformExitBefore(
                            uiEffect.shouldSave
                        )
                    )
                }.show()
            }

            is UIEffect.OnShowAnswerSheet -> {
                onShowAnswerSheet()
            }

            is UIEffect.OnShowDraftPopup -> {
                DraftPaperDialog.show(this, uiEffect.draftText)
            }

            is UIEffect.OnShowMakeQuesPause -> {
                showPauseController(
                    uiEffect.totalQuesCount,
                    uiEffect.unSignQuesCount
                )
            }

            is UIEffect.OnCompleteAlert -> {
                // Both flags are copied out before the dialog is built, so the confirm lambda
                // submits with exactly the values this effect carried. The third OnSubmit argument
                // is always false here.
                val subjectivePgFlag = uiEffect.subjectivePgFlag
                val isCountAmple = uiEffect.isCountAmple
                buildMsgDialog(
                    titleRes = getString(R.string.ques_mock_alert_title),
                    msgRes = getString(R.string.ques_mock_alert_complete_msg),
                    conform = {
                        viewModel.handleIntentEvent(
                            QBIntentEvent.OnSubmit(
                                subjectivePgFlag,
                                isCountAmple,
                                false
                            )
                        )
                    }
                ).show()
            }

            is UIEffect.OnUnCompleteAlert -> {
                // Paper mode puts the remaining count into the format string; for example,
                // unCompleteCount 3 is substituted into the formatted message. Other modes show a
                // fixed message with no count.
                val msg = if (uiEffect.isPaper) {
                    String.format(
                        getString(R.string.ques_mock_alert_uncomplete_msg),
                        uiEffect.unCompleteCount
                    )
                } else {
                    getString(R.string.ques_unComplete_alert)
                }
                val subjectivePgFlag = uiEffect.subjectivePgFlag
                val isCountAmple = uiEffect.isCountAmple
                MessageDialog(this).apply {
                    setTitle(msg)
                    // Confirm sends the submit intent first and then closes the dialog. Cancel
                    // only closes it, so no event reaches the view model.
                    onConform {
                        viewModel.handleIntentEvent(
                            QBIntentEvent.OnSubmit(
                                subjectivePgFlag,
                                isCountAmple,
                                false
                            )
                        )
                        dismiss()
                    }
                    onCancel {
                        dismiss()
                    }
                }.show()
            }

            is UIEffect.OnLoginAlert -> {
                // When subjectivePgFlag is 1, login opens directly and there is no way to submit
                // without logging in. With any other value, the dialog offers submitting as
                // OnSubmit(0, false, false) on the left button or logging in on the right.
                if (uiEffect.subjectivePgFlag == 1) {
                    launchLogin("题库交卷")
                } else {
                    getCurrentTimeInMillis()
                    CustomMsgDialog(this)
                        .setTitleText(R.string.ques_not_login_dialog_title)
                        .setLeftText(R.string.ques_not_login_dialog_submit)
                        .setRightText(R.string.ques_not_login_dialog_login)
                        .setLeftAction {
                            viewModel.handleIntentEvent(
                                QBIntentEvent.OnSubmit(0, false, false)
                            )
                        }.seRightAction {
                            launchLogin("题库交卷")
                        }.show()
                }
            }

            is UIEffect.OnJumpPage -> {
                // Clock-train practice always opens TestResultActivity with 0 and leaves this
                // activity open. Every other store type routes by URL and calls finish only inside
                // the router callback when isFinish is true.
                if (uiEffect.quesStoreType == QuesStoreType.STORE_TYPE_CLOCK_TRAIN) {
                    //跳转到答题完成页面
                    TestResultActivity.start(this, 0)
                } else {
                    val routerPath = uiEffect.routerPath
                    MbaRouter.routerWithUrl(routerPath) {
                        if (uiEffect.isFinish) {
                            finish()
                        }
                    }
                }
            }

            is UIEffect.OnParentSwitch -> {
                logD("UIEffect.OnParentSwitch ${uiEffect.index}")
                //改变 viewPager 的当前页面
                val viewPager2 = findViewById<ViewPager2>(R.id.viewPage)
                // Passing false jumps straight to the page without the scroll animation. The index
                // comes unchanged from the effect, and R.id.viewPage must exist in this activity's
                // layout.
                viewPager2.setCurrentItem(uiEffect.index,false)
            }

            //改变 viewPage 里面的 ViewPage 的当前页面
            is UIEffect.OnChildSwitch -> {
                //do nothing
            }

            is UIEffect.OnToast -> {
                toastShort(uiEffect.resId)
            }

            is UIEffect.OnSubmitPaperFailure -> {
                // Only code 40099 sends the message to the AI correction text area. Every other
                // failure code shows the message as a short toast.
                if (uiEffect.code == 40099) {
                    refreshAICorrectionText(uiEffect.msg)
                } else {
                    toastShort(uiEffect.msg)
                }
            }

            is UIEffect.OnChangeAICorrection -> {
                refreshAICorrectionCount(uiEffect.aiSurplusCount)
            }

            is UIEffect.OnShowSubmitAlert -> {
                val submitAlertData = uiEffect.submitAlertData
                // Only AISubmitAlert data opens the warning dialog; any other alert type is
                // silently ignored. The first action submits with OnSubmit(1, true, false), and
                // the second opens login and asks for the user info to be refreshed afterwards.
                if(submitAlertData is AISubmitAlert) {
                    AISubmitWarnDialog(this, submitAlertData, {
                        viewModel.handleIntentEvent(QBIntentEvent.OnSubmit(1, true, false))
                    }, {
                        launchLogin("题库交卷")

                    }).show()
                }
            }

            is UIEffect.OnShowShareDialog -> {
                showShareImgDialog(viewModel, uiEffect.entity)
            }

            else -> {}
        }
    }
}

/**
 * Nothing is shown when entity.longImage is null. Otherwise ShareImageCreator turns the bitmap
 * into a file path and passes it to a callback, which opens the dialog. The file name comes from
 * quesId; for example, quesId 42 gives "question_img_42".
 */
private fun QuestionBankActivity.showShareImgDialog(viewModel: QuestionBankViewModel, entity: QuesShareEntity) {
    entity.longImage?.let { bitmap ->
        ShareImageCreator.with(this)
            .bitmap(bitmap)
            .create { bitmapPath ->
                val fileName = "question_img_${entity.quesId}"
                QuesShareImgDialog(
                    this,
                    bitmapPath,
                    true,
                    fileName
                )
                    .provideShareEntity(entity)
                    .provideSharePageName("做题页面长图")
                    .show(this)
            }
    }
}

/**
 * Builds a URL-type share sheet for shareEntity.shareUrl. An empty paperName is replaced by the
 * default share content string, and every listener callback does nothing, so share results have no
 * effect here.
 */
private fun QuestionBankActivity.showShareLinkDialog(viewModel: QuestionBankViewModel, shareEntity: QuesShareEntity) {
    ShareSheet(this)
        .provideShareTitle(resources.getString(R.string.ques_share_title))
        .provideSharePageName(viewName())
        .provideShareUrl(shareEntity.shareUrl)
        .provideShareContent(shareEntity.paperName.ifEmpty { resources.getString(R.string.ques_share_content) })
        .setShareType(ShareType.URL)
        .provideActionListener(object : OnShareListener {
            override fun onStart(channel: String) {}
            override fun onSuccess(channel: String) {}
            override fun onFail() {}
            override fun onCancel() {}
            override fun onFinish() {}
        }).show()
}
