/*
 * Runs the select-school and set-school AI chat session. Each received answer is turned into a
 * filter panel state on the shared runtime state, and user choices go back out as business
 * messages through the base presenter's request helpers. Message-item taps become API calls,
 * confirm dialogs or navigation. A panel for a markdown answer is parked in the pending fields
 * until a StreamingStop with the same message id arrives. Loading history raises a one-shot flag
 * so the next answer's panel shows at once. Confirmed filter configs are cached by business id so
 * that editing the school info form can reopen them without a fetch.
 */
package com.elrelio.logic.module.ai.session.constracts

import com.elneren.common.ext.isNumeric
import com.elneren.common.util.SPUtils
import com.elneren.common.util.TimeUtils
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.module.ai.mdoel.AIErrorContent
import com.elrelio.logic.module.ai.mdoel.AISessionMsg
import com.elrelio.logic.module.ai.mdoel.AITargetSchool
import com.elrelio.logic.module.ai.mdoel.FilterCardConfig
import com.elrelio.logic.module.ai.mdoel.FilterCardTargetScore
import com.elrelio.logic.module.ai.mdoel.TagItem
import com.elrelio.logic.module.ai.mdoel.buildConfig
import com.elrelio.logic.module.ai.session.adapter.SessionMessageAction
import com.elrelio.logic.module.ai.session.config.EntranceType
import com.elrelio.logic.module.ai.session.config.SessionMode
import com.elrelio.logic.module.ai.session.controller.SessionBusinessPanelState
import com.elrelio.logic.module.ai.session.result.MessageUpdateAction
import com.elrelio.logic.module.ai.session.result.SessionBusinessIntent
import com.elrelio.logic.module.ai.session.result.SessionBusinessResult
import com.elrelio.logic.module.ai.session.result.SessionNavigateCommand
import com.elrelio.logic.module.ai.session.runtime.SessionRuntimeState
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.AISchoolInfo
import com.elrelio.service_lib.api.bean.AiAnswerAskSo
import com.elrelio.service_lib.api.bean.AiAnswerConfirmSo
import com.elrelio.service_lib.api.bean.AiAnswerMessageVo
import com.elrelio.service_lib.api.bean.SchoolFormItem
import com.misalix.router.addRouterParam

/**
 * Every UI change leaves as a SessionBusinessResult through dispatchResult, and all network work
 * goes through the base class's requestApi.
 */
class SelectSchoolSessionPresenter(view: SessionShellView) : BaseSessionPresenter(view) {

    /**
     * Read through on each access, so it always reflects whatever runtimeState object the base
     * class currently holds.
     */
    private val state: SessionRuntimeState
        get() = runtimeState

    /**
     * Null whenever the latest received answer carried no choice question, because
     * receivedMsgLaterHook overwrites it on every answer.
     */
    private val config: FilterCardConfig?
        get() = state.filterConfig

    override fun isLoadShortcut(): Boolean {
        return state.sessionMode == SessionMode.SET_SCHOOL
    }

    private var isFilterDialogShowing = false
    /**
     * pendingFilterConfig and pendingFilterMsgId are always set and cleared together; the id ties
     * the parked panel to the one message whose streaming must finish first.
     */
    private var pendingFilterConfig: FilterCardConfig? = null
    private var pendingFilterMsgId: Int? = null
    /**
     * One-shot flag: buildHistoryMessageAction raises it, and the next receivedMsgLaterHook reads
     * it and resets it to false.
     */
    private var isHandlingHistory = false


    private val isSelectSchool: Boolean
        get() = state.sessionMode == SessionMode.SELECT_SCHOOL

    private val isSetSchool : Boolean
        get() = state.sessionMode == SessionMode.SET_SCHOOL



    override fun initSession() {
        // Publishes the starting count and the reduce-free flag from runtime state when the
        // session begins.
        dispatchResult(SessionBusinessResult.PlusCountChanged(state.selectSchoolCount , state.reduceFreeCntFlag))
    }

    override fun receivedMsgPreHook(originalMsg: AiAnswerMessageVo, messages: AISessionMsg) {
        // A message sent by the user closes the panel and forces the expand area hidden.
        if (messages.selfMsg) {
            hideFilterDialog(true)
        }
    }

    override fun receivedMsgLaterHook(originalMsg: AiAnswerMessageVo, messages: AISessionMsg) {
        // Captured before the reset, so only the first answer after a history load skips the
        // streaming deferral.
        val skipFilterDialog = isHandlingHistory
        isHandlingHistory = false

        // When the answer has no choice question this becomes null and the early return leaves
        // both the pending fields and the panel as they were.
        state.filterConfig = originalMsg.choiceSchoolQues?.buildConfig(originalMsg.userAimSCoreVo)
        // A typed score is checked against the score line of the latest answer that asks for one.
        state.minScore = originalMsg.userAimSCoreVo?.minScore
        val filterConfig = state.filterConfig ?: return

        // Markdown answers are still streaming; the panel is shown once streaming stops.
        if (!skipFilterDialog && !needShowFilterImmediately(originalMsg) && messages.isMarkDownContent()) {
            pendingFilterConfig = filterConfig
            pendingFilterMsgId = messages.msgId
        } else {
            // Clearing an older parked panel here stops a later StreamingStop from reopening a
            // stale config.
            pendingFilterConfig = null
            pendingFilterMsgId = null
            showFilterDialog(filterConfig)
        }
    }

    override fun buildHistoryMessageAction(
        originalList: List<AiAnswerMessageVo>,
        messages: List<AISessionMsg>
    ): MessageUpdateAction {
        // Makes the next receivedMsgLaterHook show any panel immediately instead of parking it.
        isHandlingHistory = true
        return MessageUpdateAction.SetHistory(messages)
    }

    override fun handleIntent(intent: SessionBusinessIntent) {
        // The base class handles its share of every intent first; the cases below only add to it.
        super.handleIntent(intent)
        when (intent) {
            is SessionBusinessIntent.SendMsg -> {
                sendMsg(buildMsgSo(intent.text))
            }

            is SessionBusinessIntent.FilterDialogOpen -> {
                // Ignored when the latest answer carried no config.
                state.filterConfig?.let {
                    showFilterDialog(it)
                }
            }

            is SessionBusinessIntent.FilterDialogClose -> {
                val filterConfig = intent.config
                // Closing while editing a form answer returns to the current answer's panel
                // instead of hiding the panel.
                if (filterConfig.isEditFilter) {
                    state.filterConfig?.let {
                        showFilterDialog(it)
                    }
                } else {
                    hideFilterDialog()
                }
            }

            is SessionBusinessIntent.StreamingStop -> {
                // Opens the panel only when the stopped message is the one whose panel was parked.
                showPendingFilterDialog(intent.message)
            }

            is SessionBusinessIntent.SchoolBusinessFilter -> {
                onBusinessFilter(intent.businessType, intent.isFromEven, intent.historyId)
            }
            is SessionBusinessIntent.SchoolFilterConfirm -> {
                onConfirmFilter(intent.isEdit, intent.list)
            }

            is SessionBusinessIntent.SetTargetScore -> {
                submitTargetScore(intent.targetScore)
            }
            else -> {}
        }
    }

    override fun onMsgItemAction(
        message: AISessionMsg,
        action: SessionMessageAction
    ) {
        super.onMsgItemAction(message, action)
        when (action) {
            SessionMessageAction.ReMatchSchool -> {
                onReMatching(message)
            }

            SessionMessageAction.SetTargetSchool -> {
                setUserTargetSchool(message)
            }

            SessionMessageAction.OpenTargetSchool -> {
                // Without a pagePath, the school detail URL is opened with an id parameter, which
                // is an empty string when schoolId is missing; otherwise pagePath is opened with
                // schoolId, defaulting to 0.
                val schoolInfo = message.content as? AITargetSchool ?: return
                if (schoolInfo.currentTab?.pagePath.isNullOrEmpty()) {
                    MbaRouter.routerWithUrl(MbaBuildConfig.schoolDetailUrl().addRouterParam("id" to (schoolInfo.currentTab?.schoolId ?: "")))
                    return
                }
                onNavigate(
                    schoolInfo.currentTab?.pagePath?.addRouterParam("schoolId" to (schoolInfo.currentTab?.schoolId ?: 0))
                )
            }

            SessionMessageAction.GeneratePlan -> {
                onGeneratedPlan()
            }

            is SessionMessageAction.EditSchoolInfoForm -> {
                onSchoolInfoFormEdit(action.item)
            }

            SessionMessageAction.AgainSelectSchool -> {
                // AgainSelectSchool finishes the current page, whereas OpenPlanResult keeps it
                // open.
                onNavigatorNewPage(true,EntranceType.ENTRANCE_TYPE_SELECT_SCHOOL)
            }

            SessionMessageAction.OpenPlanResult -> {
                onNavigatorNewPage(false,EntranceType.ENTRANCE_TYPE_STUDY_PLAN_PREVIEW)
            }

            else -> {}
        }
    }

    /**
     * The path is passed on unchanged, including null.
     */
    private fun onNavigate(path: String?) {
        dispatchResult(
            SessionBusinessResult.Navigate(
                SessionNavigateCommand.OpenRouterUrl(path)
            )
        )
    }


    /**
     * Maps a business type to a fixed message text and sends it. Type 121 only hides the panel,
     * and unknown types do nothing.
     */
    private fun onBusinessFilter(businessType: Int, isFromEven: Boolean, historyId: Int) {
        when (businessType) {
            101 -> {
                sendBusinessMsg("生成目标分数", businessType)
            }

            102 -> {
                sendBusinessMsg("重新进行择校", businessType)
            }

            112 -> {
                sendBusinessMsg("匹配目标院校" , businessType)
            }

            122 -> {
                // If no tag has type 122, an empty message is sent.
                val value = config?.tagList?.find { it.type == 122 }?.text
                sendBusinessMsg(value.orEmpty(), businessType)
            }

            121 -> {
                hideFilterDialog()
            }

            111 ->{
                if (isFromEven){
                    // When the event comes from another session (historyId differs from the
                    // current session id), nothing is sent.
                    if (historyId != sessionId){
                        return
                    }
                    sendBusinessMsg("完成背景问卷", businessType)
                }else{
                    // When the action does not come from an event, the background survey page
                    // opens for this session and the current page stays open.
                    dispatchResult(
                        SessionBusinessResult.Navigate(
                            SessionNavigateCommand.OpenNewPage(
                                finish = false,
                                type = EntranceType.ENTRANCE_TYPE_BACKGROUND_SURVEY,
                                params = state.sessionId
                            )
                        )
                    )
                }
            }
            else -> {
            }
        }
    }

    private fun onConfirmFilter(isEdit: Boolean, checkList: List<TagItem>){
        // Tag texts are joined with "、", so texts A and B give "A、B", and an empty list gives an
        // empty string.
        val msg = checkList.joinToString("、") { it.text }
        if (isEdit){
            // The form key is the first tag's type, or 0 when the list is empty.
            val key = checkList.firstOrNull()?.type ?: 0
            requestApi(
                api = {
                    updateChoiceSchoolQues(
                        SchoolFormItem(state.sessionId, key , editFlag = true , userSign = msg)
                    )
                },
                success = { success ->
                    if (success) {
                        // On success the form value is patched in place, then the current answer's
                        // panel is reopened.
                        dispatchResult(
                            SessionBusinessResult.MessageChanged(
                                MessageUpdateAction.UpdateSchoolInfoFormValue(key, msg)
                            )
                        )
                        config?.let {
                            showFilterDialog(it)
                        }

                    }
                },
            )
        }else{
            val config = config
            if (config != null){
                // Caching by businessId lets onSchoolInfoFormEdit later reopen this config without
                // a network request.
                state.cachedFilterConfigMap[config.businessId] = config
            }
            // The type is taken from the first tag, and is null for an empty list.
            sendBusinessMsg(msg, checkList.firstOrNull()?.type)
        }
    }

    private fun onSchoolInfoFormEdit(item: SchoolFormItem) {
        // Looks the config up in the same map that onConfirmFilter fills.
        val cachedConfig = state.cachedFilterConfigMap[item.quesBusinessType]
        if (cachedConfig != null) {
            // The cached object is mutated in place, so the cached entry stays in edit mode with
            // all selections cleared.
            cachedConfig.isEditFilter = true
            cachedConfig.selectedIds.clear()
            cachedConfig.tagList.forEach { it.isSelected = false }
            showFilterDialog(cachedConfig)
            return
        }
        requestApi(
            api = { getChoiceSchoolQues(item.quesBusinessType) },
            success = { schoolQues ->
                if (schoolQues != null) {
                    state.cachedFilterConfigMap[item.quesBusinessType] =
                        schoolQues.buildConfig()
                    // Recursion now hits the cache and takes the branch above; a null response
                    // stops silently.
                    onSchoolInfoFormEdit(item)
                }
            }
        )
    }

    private fun submitTargetScore(targetScore: FilterCardTargetScore) {
        // For example, with suggestScore 180 and minSuggestScore 190, a toast is shown and no
        // request is made.
        if (targetScore.suggestScore < targetScore.minSuggestScore) {
            dispatchResult(SessionBusinessResult.Toast("总分不能低于总分线"))
            return
        }
        requestApi(
            api = {
                val conformDto = AiAnswerConfirmSo(
                    sessionId,
                    targetScore.englishScore,
                    targetScore.synthesisScore,
                    targetScore.suggestScore
                )
                aiAnswerConfirmScore(conformDto)
            },
            success = {
                it?.let { id ->
                    fetchMessageDetail(id)
                    // Runs only when the call returns a non-null id: the new message is fetched,
                    // then the panel is hidden with the expand area forced closed.
                    hideFilterDialog(forceHideExpand = true)
                }
            },
        )
    }

    /**
     * Returns early unless the content is an AITargetSchool with a currentTab. On success it posts
     * a bus event, refreshes the returned message and marks this message as set.
     */
    fun submitUserTargetSchool(msg: AISessionMsg) {
        val aiTargetSchool = msg.content as? AITargetSchool ?: return
        val currentTab = aiTargetSchool.currentTab ?: return
        requestApi(api = {
            setUserTargetSchool(currentTab)
        }, success = {
            postEvent(BusEvent(BusEvent.EVENT_SET_USER_TARGET_SCHOOL))
            fetchMessageDetail(it)
            dispatchResult(
                SessionBusinessResult.MessageChanged(
                    MessageUpdateAction.UpdateTargetSchoolSetStatus(
                        msg.msgId,
                        true
                    )
                )
            )
        })
    }

    /**
     * The bus event is always posted on success, but the message detail is fetched only when an id
     * is returned.
     */
    fun submitGeneratedPlan() {
        requestApi(
            api = {
                generateAIReportPlanStatus(state.sessionId)
            },
            success = {
                postEvent(BusEvent(BusEvent.EVENT_GENERATED_AI_PLAN))
                it?.let { id ->
                    fetchMessageDetail(id)
                }
            },
        )
    }

    private fun onReMatching(message: AISessionMsg) {
        val error = message.content as? AIErrorContent ?: return
        // Only error content whose state is true proceeds. Setting the state to false before
        // sending stops a second tap from resending.
        if (error.state != true) return
        error.state = false
        sendMsg(buildMsgSo("重新匹配", 112, 110))
    }

    private fun setUserTargetSchool(message: AISessionMsg) {
        val aiTargetSchool = message.content as? AITargetSchool ?: return
        // An already-set target does nothing. If the user has an existing target, a confirm dialog
        // is shown first; otherwise the target is submitted directly.
        if (aiTargetSchool.isSetTarget) return

        // A user without a target gets no data (null): typed nullable, so that case submits directly.
        requestApi<AISchoolInfo?>(
            api = { getUserTargetSchool() },
            success = {
                if (it != null) {
                    dispatchResult(
                        SessionBusinessResult.ShowSetTargetSchoolConfirm(message) {
                            submitUserTargetSchool(message)
                        }
                    )
                } else {
                    submitUserTargetSchool(message)
                }
            },
        )
    }

    private fun onGeneratedPlan() {
        requestApi(
            api = { checkAIReportPlanStatus(state.sessionId) },
            success = {
                if (it == 1) {
                    submitGeneratedPlan()
                } else {
                    dispatchResult(
                        SessionBusinessResult.ShowGeneratePlanConfirm(it) {
                            submitGeneratedPlan()
                        }
                    )
                }
            },
        )
    }

    override fun onNavigatorNewPage(
        finish: Boolean,
        type: EntranceType?
    ) {
        // Only the select-school and set-school entrances go through the leaving check; other
        // entrances navigate immediately.
        if (type != null && (type == EntranceType.ENTRANCE_TYPE_SET_SCHOOL || type == EntranceType.ENTRANCE_TYPE_SELECT_SCHOOL)) {
            // Both paths end in the base navigation: one directly, the other from the confirm
            // action of the before-leaving dialog.
            onBeforeLeavingCheckNeedContactTeacherDialog({
                super.onNavigatorNewPage(finish , type)
            }, {
                dispatchResult(
                    SessionBusinessResult.ShowBeforeLeavingDialog(it) {
                        super.onNavigatorNewPage(finish , type)
                    }
                )
            })
            return
        }
        super.onNavigatorNewPage(finish , type)
    }


    override fun onClosePage() {
        // Closing the page always goes through the same leaving check.
        onBeforeLeavingCheckNeedContactTeacherDialog({
            super.onClosePage()
        }, {
            dispatchResult(
                SessionBusinessResult.ShowBeforeLeavingDialog(it) {
                    super.onClosePage()
                }
            )
        })
    }


    private fun onBeforeLeavingCheckNeedContactTeacherDialog(
        down: () -> Unit,
        show: (String) -> Unit
    ) {
        val lastShowTime = SPUtils.getInstance()
            .getLong("ai_mark_not_before_leaving_contact_teacher")
        // A stored value of -1 counts as never set. If a time is stored and it falls on today, the
        // check is skipped and the page leaves immediately.
        if (lastShowTime != -1L && TimeUtils.isToday(lastShowTime)) {
            down.invoke()
            return
        }
        requestApi(
            api = { choiceSchoolDialog(sessionId) },
            success = {
                it?.let { dialog ->
                    if (!(dialog.hasTargetSchoolFlag || dialog.hasAimScoreFlag)) {
                        show.invoke(dialog.wechatCrmKey.orEmpty())
                    } else {
                        down.invoke()
                    }
                } ?: down.invoke()
            },
            loading = false,
            error = down
        )
    }

    private fun sendBusinessMsg(msg: String, type: Int?) {
        // Attaches the current config's businessId, which is null when there is no config.
        sendMsg(buildMsgSo(msg, type, config?.businessId))
    }

    private fun sendMsg(so: AiAnswerAskSo) {
        // Numeric content outside the allowed range is reported and never sent.
        if (checkInputScoreOutOfRange(so.msgContent)) {
            dispatchResult(SessionBusinessResult.InputScoreOutOfRange)
            return
        }
        requestSendAsk(so)
    }

    private fun showFilterDialog(config: FilterCardConfig) {
        // Always opens expanded with forceHideExpand set to true, then scrolls to the bottom.
        dispatchResult(
            SessionBusinessResult.BusinessPanelChanged(
                SessionBusinessPanelState.SelectSchoolFilter(config = config, expanded = true, hideExpandBtn = true)
            )
        )
        dispatchResult(SessionBusinessResult.ScrollToBottom)
        isFilterDialogShowing = true
    }

    /**
     * The default is worked out from isThinking at each call.
     */
    private fun hideFilterDialog(forceHideExpand: Boolean = isThinking) {
        dispatchResult(
            SessionBusinessResult.BusinessPanelChanged(
                SessionBusinessPanelState.SelectSchoolFilter(config = null, expanded = false, hideExpandBtn = forceHideExpand)
            )
        )
        isFilterDialogShowing = false
    }

    private fun checkInputScoreOutOfRange(text: String?): Boolean {
        if (text == null) return false
        val minScore = state.minScore ?: return false
        // For example, with minScore 150, "120" and "310" are out of range while "200" is not.
        // Non-numeric text, null text or a missing minScore all return false.
        return text.isNumeric() && (text.toIntOrNull()?.let { it < minScore || it > 300 } ?: true)
    }

    private fun showPendingFilterDialog(message: AISessionMsg) {
        // Nothing happens when no panel is parked or when the ids differ; in the latter case the
        // parked panel stays pending.
        if (pendingFilterMsgId == null || pendingFilterMsgId != message.msgId) return
        val config = pendingFilterConfig ?: return
        // Clearing before showing makes a parked panel open at most once.
        pendingFilterConfig = null
        pendingFilterMsgId = null
        showFilterDialog(config)
    }

    private fun needShowFilterImmediately(originalMsg: AiAnswerMessageVo): Boolean {
        // These four answer types skip the markdown streaming deferral in receivedMsgLaterHook.
        return originalMsg.answerType == 101
                || originalMsg.answerType == 102
                || originalMsg.answerType == 103
                || originalMsg.answerType == 106
    }

}
