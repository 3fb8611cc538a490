/*
 * Defines the closed set of one-shot commands for the question screen, where each case carries
 * only the values that its toast, dialog, page jump or popup needs.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import androidx.annotation.StringRes
import com.elrelio.logic.module.question_v2.model.QuesShareEntity
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.service_lib.api.bean.TranslateBean

/**
 * Because the interface is sealed, a when over UIEffect is exhaustive, so a new case forces every
 * such when to handle it. Cases without data are objects, so each emission is the same instance.
 */
sealed interface UIEffect {

    //关闭页面
    object OnFinish : UIEffect

    //提示
    data class OnToast(@StringRes val resId: Int) : UIEffect

    //强制登录弹窗
    data class OnLoginAlert(val subjectivePgFlag: Int) : UIEffect

    data class OnShowMakeQuesPause(val totalQuesCount: Int, val unSignQuesCount: Int) : UIEffect

    //显示答题卡
    object OnShowAnswerSheet : UIEffect

    data class OnShowSubmitAlert(val submitAlertData: SubmitAlertData) : UIEffect

    /**
     * The title and msg are string resource ids, not text.
     */
    data class OnShowExitAlert(
        val shouldSave: Boolean,//是否需要保存草稿
        @StringRes val title: Int,
        @StringRes val msg: Int,
    ) : UIEffect

    data class OnCompleteAlert(
        @StringRes val title: Int,
        @StringRes val msg: Int,
        val subjectivePgFlag: Int,
        val isCountAmple: Boolean
    ) : UIEffect


    /**
     * Unlike OnCompleteAlert, this pairs its title resource with a raw count instead of a message
     * resource.
     */
    data class OnUnCompleteAlert(
        @StringRes val title: Int,
        val unCompleteCount: Int,
        val isPaper: Boolean,
        val subjectivePgFlag: Int,
        val isCountAmple: Boolean
    ) : UIEffect

    data class OnJumpPage(
        val routerPath: String, val quesStoreType: QuesStoreType, val isFinish: Boolean,
    ) : UIEffect


    data class OnParentSwitch(val index: Int) : UIEffect

    /**
     * This carries a question id as well as an index, while OnParentSwitch carries only an index.
     */
    data class OnChildSwitch(val questionId: Int, val index: Int) : UIEffect


    data class OnShowDraftPopup(val draftText: String) : UIEffect

    /**
     * The translate field holds the fetched result, and isSingleWord tells which form it takes.
     */
    data class OnShowTranslatePopup(
        val quesId: Int,
        val isSingleWord: Boolean,
        val translate: TranslateBean
    ) : UIEffect

    //主观题拍照OCR
    data class OnSubjectivePhotoOCR(
        val quesId: Int,
        val text: List<String>,
        val isSuccess: Boolean
    ) : UIEffect

    data class OnSubmitPaperFailure(val code: Int, val msg: String) : UIEffect

    data class OnChangeAICorrection(
        val aiSurplusCount: Int
    ) : UIEffect

    //显示分享弹窗
    data class OnShowShareDialog(val entity: QuesShareEntity) : UIEffect

    //跳转考试错题原因页面
    data class OnSaveQuesErrorReason(val quesId: Int) : UIEffect
}
