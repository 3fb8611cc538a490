/*
 * Drives one AI answer chat session. It reads launch parameters from a deep-link URI or intent
 * extras and asks the server to open or resume a history. It then loads the stored messages,
 * starts an OCR question search, or enters school-selection mode. Every new message id, whether
 * from an ask, an OCR search, plan generation, a target submission or an IM conversation push,
 * goes through getMessageDetail. That method parses the message, refreshes the shared
 * school-selection state (config, minScore, suggestScore, nextQuesBusinessType) and notifies the
 * view, and sendAiAsk later reads that state. onCreate logs into IM if needed before registering
 * the conversation listener, and onDestroy unregisters it.
 */
package com.elrelio.logic.module.ai.constracts

import android.content.Intent
import android.os.Bundle
import com.elneren.common.ext.isNumeric
import com.elneren.common.util.logD
import com.elneren.common.util.toast
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.res.constant.UploadRecordBeFrom
import com.elrelio.logic.module.ai.mdoel.AIErrorContent
import com.elrelio.logic.module.ai.mdoel.AIQuesList
import com.elrelio.logic.module.ai.mdoel.AISessionMsg
import com.elrelio.logic.module.ai.mdoel.AISourceType
import com.elrelio.logic.module.ai.mdoel.AITargetSchool
import com.elrelio.logic.module.ai.mdoel.FilterCardConfig
import com.elrelio.logic.module.ai.mdoel.buildConfig
import com.elrelio.logic.module.ai.mdoel.parseMsg
import com.elrelio.logic.module.ai.mdoel.TagItem
import com.elrelio.logic.module.ai.ui.BackgroundSurveyActivity
import com.elrelio.logic.sys.ClueUtils
import com.elrelio.logic.sys.CrmClue
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.im.ImHelper
import com.elrelio.logic.sys.im.ImLoginCallback
import com.elrelio.logic.sys.im.MsgParser
import com.elrelio.logic.sys.record.VodRecordSync
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.service_lib.api.bean.AiAnswerAskSo
import com.elrelio.service_lib.api.bean.AiAnswerFeedbackVo
import com.elrelio.service_lib.api.bean.AiAnswerMessageVo
import com.elrelio.service_lib.api.bean.QuesDetail
import com.elrelio.service_lib.api.bean.SchoolFormItem
import com.elrelio.service_lib.client.ApiClient
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationListener
import com.misalix.router.getToMbaUri
import com.misalix.router.toSafeInt
import com.misalix.router.toSafeLong

class MainSessionPresenter(view: MainSessionView) : BaseRCPresenter<MainSessionView>(view) {

    /**
     * Message ids already fetched because of IM pushes. add returns false for an id seen before,
     * so a repeated conversation-change callback for the same message does not fetch it twice. The
     * set only grows for the presenter's lifetime.
     */
    private val processedMsgIds: MutableSet<Int> = mutableSetOf()

    /**
     * Filter card built from the latest school-selection message's choiceSchoolQues. It is null
     * when that message has none, and it supplies the businessId that the filter actions send.
     */
    var config: FilterCardConfig? = null
    /**
     * These three values are filled only when the latest school-selection message has answerType
     * 103 or 106, and are reset to null for any other type.
     */
    internal var suggestScore: Int? = null
    private var minScore: Int? = null
    private var nextQuesBusinessType: Int? = null
    /**
     * Stays -1 until initAiAnswerHistory succeeds. Asks, shortcuts, plan calls, form items and IM
     * filtering all use it.
     */
    var aiHistoryId = -1
    /**
     * Question id returned with the history. When it is greater than 0, history loading preselects
     * and confirms it in the last question list.
     */
    private var quesId = 0
    private var sourceType = 1
    private var destroyed = false

    /**
     * Each parameter comes from the deep-link query when a URI is present, otherwise from the
     * intent extras. Missing values default to 0, -1, -1L and an empty string.
     */
    fun parseParam(intent: Intent) {
        val uri = intent.getToMbaUri()
        val aiSourceType = if (uri == null) {
            intent.getIntExtra("ai_source_type", 0)
        } else {
            uri.getQueryParameter("ai_source_type")?.toSafeInt() ?: 0
        }
        val historyId = if (uri == null) {
            intent.getIntExtra("history_id", -1)
        } else {
            uri.getQueryParameter("history_id")?.toSafeInt() ?: -1
        }
        val questionId = if (uri == null) {
            intent.getLongExtra("question_id", -1L)
        } else {
            uri.getQueryParameter("question_id")?.toSafeLong() ?: -1L
        }
        val ocrImageUrl = if (uri == null) {
            intent.getStringExtra("ocr_image_url") ?: ""
        } else {
            uri.getQueryParameter("ocr_image_url") ?: ""
        }
        val ocrText = if (uri == null) {
            intent.getStringExtra("ocr_text") ?: ""
        } else {
            uri.getQueryParameter("ocr_text") ?: ""
        }
        initAiAnswerHistory(aiSourceType, historyId, questionId, ocrImageUrl, ocrText)
    }

    private fun fetchMsgList(sessionId: Int) {
        request({
            com.elrelio.logic.module.ai.constracts.fetchMsgList(sessionId)
        }, {
            val data = it.data
            // A null or empty list skips handleHistoryMsg entirely, so the view receives no
            // message list.
            if (!data.isNullOrEmpty()) {
                handleHistoryMsg(it.data!!)
            }
        })
    }

    private fun handleHistoryMsg(originalList: List<AiAnswerMessageVo>) {
        val list = mutableListOf<AISessionMsg>()
        // Uses the sourceType field, which initAiAnswerHistory has already overwritten with the
        // server's value.
        if (AISourceType.isSelectSchool(sourceType)) {
            originalList.forEach {
                val msg = it.parseMsg() ?: return@forEach
                list.add(msg)
            }
            // Finds the raw message behind the last parsed one and restores the filter and score
            // state from it, the same way getMessageDetail does for live messages.
            originalList.find { it.id == list.lastOrNull()?.msgId }?.also { msg ->
                config = msg.choiceSchoolQues?.buildConfig()
                nextQuesBusinessType = null
                minScore = null
                suggestScore = null
                if (103 == msg.answerType || 106 == msg.answerType) {
                    nextQuesBusinessType = msg.nextQuesBusinessType
                    minScore = msg.userAimSCoreVo?.minScore
                    suggestScore = msg.userAimSCoreVo?.suggestScore
                }
                viewNotify(HandleHistoryInputState(msg, this@MainSessionPresenter))
            }
            // config is non-null only if that last message carried choiceSchoolQues.
            if (config != null) viewNotify(ShowFilterViewAction)
        } else {
            // Id of the last raw message with answerType 100. Only the question list inside that
            // message stays actionable.
            val lastAIQuesId =
                originalList.findLast { it.answerType == 100 }?.id
            originalList.forEach {
                val msg = it.parseMsg() ?: return@forEach
                val content = msg.content as? AIQuesList
                content?.apply {
                    // Example: if messages 5 and 9 both have answerType 100, then lastAIQuesId is
                    // 9. The list in message 5 gets canConfirm false. The list in message 9 is
                    // checked and confirmed when quesId is greater than 0, and is otherwise left
                    // confirmable.
                    if (lastAIQuesId == null || lastAIQuesId != msg.msgId) {
                        canConfirm = false
                    } else {
                        val quesId = this@MainSessionPresenter.quesId
                        if (quesId > 0) {
                            checkQues(quesId)
                            onConfirm()
                        } else {
                            canConfirm = true
                        }
                    }
                }
                list.add(msg)
            }
            originalList.find { it.id == list.lastOrNull()?.msgId }?.also { msg ->
                viewNotify(HandleHistoryInputStateAlt(msg, this@MainSessionPresenter))
            }
        }
        // The last message not sent by the user gets the comment UI. Its shortcuts are fetched
        // with fromHistory true, after the whole list has been delivered.
        val lastComment = list.findLast { !it.selfMsg }?.apply {
            showComment = true
        }
        viewNotify(ProvideHistoryMessages(ArrayList(list)))
        lastComment?.also { msg -> fetchShortcutList(msg, true) }
    }

    /**
     * The server answers with a message id, which is loaded through getMessageDetail like any
     * other new message.
     */
    private fun ocrSearchQues(sessionId: Int, imgUrl: String, inputContent: String?) {
        request({
            OcrSearchQuesLoader(sessionId, imgUrl, inputContent ?: "").load()
        }, {
            val data = it.data
            if (data != null) {
                getMessageDetail(data)
            }
        })
    }

    /**
     * The when below tests the parameter sourceType, not the field, so the branch follows what was
     * requested. It checks school selection first, then a history or question id, then OCR input.
     * If none match, only the expired-state input update fires, and it fires after whichever
     * branch ran.
     */
    private fun initAiAnswerHistory(
        sourceType: Int,
        historyId: Int,
        questionId: Long,
        ocrImageUrl: String?,
        ocrText: String?
    ) {
        request({
            InitAiAnswerHistoryLoader(sourceType, historyId, questionId).load()
        }, {
            aiHistoryId = it.data!!.id
            quesId = it.data!!.quesId
            // Stored so that later history handling branches on the server's source type.
            this.sourceType = it.data!!.sourceType
            when {
                AISourceType.isSelectSchool(sourceType) -> {
                    viewNotify(ShowAiSessionViewForSelectSchool)
                }
                historyId != -1 || questionId != -1L -> {
                    viewNotify(ShowAiSessionViewForHistoryOrQues)
                    fetchMsgList(it.data!!.id)
                }
                !ocrImageUrl.isNullOrEmpty() || !ocrText.isNullOrEmpty() -> {
                    viewNotify(ShowAiSessionViewForOcr)
                    ocrSearchQues(it.data!!.id, ocrImageUrl!!, ocrText)
                }
            }
            viewNotify(ShowAiSessionExpiredState(it))
        }, loading = false)
    }

    /**
     * Reopens the history with source type 4 and historyId 0. Because 0 is not -1, the history
     * branch is taken unless AISourceType.isSelectSchool(4) matches first.
     */
    fun onSelectSchool() {
        initAiAnswerHistory(4, 0, -1L, null, null)
    }

    fun confirmQues(msg: AISessionMsg) {
        // Hard cast, so callers must pass a message whose content is an AIQuesList.
        val quesDetail: QuesDetail = (msg.content as AIQuesList).fetchSelected()
        request({
            confirmQuesChoice(msg, quesDetail)
        }, {
            val data = it.data
            if (data != null) {
                viewNotify(ConfirmQuesNotify(msg))
            }
        })
    }

    /**
     * 重新匹配
     */
    fun onReMatching(msg: AISessionMsg) {
        (msg.content as? AIErrorContent)?.apply {
            // The retry runs only while state is true. state is cleared before the request, so a
            // second tap on the same error card sends nothing.
            if (state != true) return
            state = false
            sendAiAsk(null, "重新匹配", 112, 110)
        }
    }

    /**
     * The default quesBusinessType is read from nextQuesBusinessType at each call, so it follows
     * the latest school-selection message.
     */
    fun sendAiAsk(
        shortcutType: Int?,
        text: String?,
        optionBusinessType: Int? = null,
        quesBusinessType: Int? = nextQuesBusinessType
    ) {
        // An out-of-range score is rejected locally and no request is sent.
        if (checkInputScoreOutOfRange(text)) {
            viewNotify(InputScoreOutOfRange)
            return
        }
        val so = AiAnswerAskSo(
            aiHistoryId, text, shortcutType, optionBusinessType, quesBusinessType
        )
        request({
            sendAiAskRequest(so)
        }, {
            val aiAnswerId = it.data
            if (aiAnswerId != null) {
                viewNotify(SendSuccess)
                // An answer id of -1 marks the session as expired. Any other id is loaded as the
                // AI's reply.
                if (aiAnswerId == -1) {
                    viewNotify(HistorySessionExpired)
                    toast("该会话已过期")
                } else getMessageDetail(aiAnswerId)
            }
        }, {})
    }

    private fun fetchShortcutList(msg: AISessionMsg, fromHistory: Boolean) {
        request({
            ApiClient.retrofit().getShortcutList(aiHistoryId)
        }, {
            val data = it.data
            if (!data.isNullOrEmpty()){
                viewNotify(FetchShortcutListNotify(msg, it, fromHistory))
            }
        })
    }

    /**
     * Central path for every new message. It adds the message to the view, refreshes the
     * school-selection state when the message's source is school selection, notifies
     * the input state, and then fetches shortcuts. Messages that fail parseMsg are dropped
     * silently.
     */
    private fun getMessageDetail(messageId: Int) {
        request({
            com.elrelio.logic.module.ai.constracts.getMessageDetail(messageId)
        }, {
            it.data?.also { vo ->
                vo.parseMsg()?.also { msg ->
                    viewNotify(AddMessageNotify(msg))
                    if (AISourceType.isSelectSchool(vo.sourceType)) {
                        // Replaced for every school-selection message, even with null, so config
                        // always reflects the latest one.
                        config = vo.choiceSchoolQues?.buildConfig()
                        // The filter is shown only for answerTypes 101, 102, 103 and 106.
                        if (101 == vo.answerType || 102 == vo.answerType
                            || 103 == vo.answerType || 106 == vo.answerType
                        ) viewNotify(ImmediatelyShowFilterNotify)
                        nextQuesBusinessType = null
                        minScore = null
                        suggestScore = null
                        if (103 == vo.answerType || 106 == vo.answerType) {
                            nextQuesBusinessType = vo.nextQuesBusinessType
                            minScore = vo.userAimSCoreVo?.minScore
                            suggestScore = vo.userAimSCoreVo?.suggestScore
                        }
                    }
                    viewNotify(GetMessageDetailInputState(vo, this@MainSessionPresenter))
                    // Shortcuts are requested only for messages the user did not send.
                    if (!msg.selfMsg) fetchShortcutList(msg,false)
                }
            }
        }, loading = false)
    }

    /**
     * Maps a business type to an action. Most types send a fixed prompt with config's businessId
     * as the question type. 111 sends when triggered by an event and otherwise opens the survey
     * screen, which needs mvpActivity. 121 only opens the filter.
     */
    fun onBusinessFilter(type: Int, isFromEven: Boolean) {
        when (type) {
            111 -> {// 背景问卷
                if (isFromEven) sendAiAsk(null, "完成背景问卷", type, config?.businessId)
                if (!isFromEven) mvpActivity?.also {
                    BackgroundSurveyActivity.fromSessionToStart(it, aiHistoryId)
                }
            }
            112 -> sendAiAsk(null, "匹配目标院校", type, config?.businessId)
            101 -> sendAiAsk(null, "生成目标分数", type, config?.businessId)
            102 -> sendAiAsk(null, "重新进行择校", type, config?.businessId)
            121 -> {// 点击
                viewNotify(ShowFilterViewAction)
            }
            122 -> {
                // The prompt is the text of config's first tag with type 122. It is an empty
                // string when config is null or no such tag exists.
                val text = config?.run {
                    tagList?.firstOrNull { it.type == 122 }?.text ?: ""
                } ?: ""
                sendAiAsk(null, text, type, config?.businessId)
            }
        }
    }

    fun onConfirmFilter(isEdit: Boolean, checkList: List<TagItem>) {
        // Selected tag texts are joined with "、", for example tags "A" and "B" give "A、B".
        val newText = checkList.joinToString("、") { it.text ?: "" }
        // The edit path updates the stored form field, keyed by the first tag's type (0 when the
        // list is empty), and notifies the view only after the update succeeds.
        if (isEdit) {
            updateChoiceSchoolForm(
                SchoolFormItem(aiHistoryId, checkList.firstOrNull()?.type ?: 0, editFlag = true, userSign = newText)
            ) {
                viewNotify(ConfirmFilterAction(checkList, newText))
            }
        }
        if (!isEdit) {
            val optionType = checkList.firstOrNull()?.type
            val businessId = config?.businessId
            // 缓存当前筛选卡片，供后续编辑表单时复用
            config?.also { cacheFilterConfigMap[it.businessId] = it }
            sendAiAsk(
                null,
                newText,
                optionType,
                businessId
            )
        }
    }

    /**
     * 主动修改
     */
    fun onSchoolInfoFormEdit(item: SchoolFormItem) {
        // Cache miss: fetchChoiceSchoolQues caches the card and calls this method again, so the
        // second pass hits the cache. If the fetch returns no data, nothing is shown.
        val fetchConfig = cacheFilterConfigMap[item.quesBusinessType]
        if (fetchConfig == null) {
            fetchChoiceSchoolQues(item)
        } else {
            // A reused card is marked as an edit and its previous selection is cleared before it
            // is shown.
            fetchConfig.isEditFilter = true
            fetchConfig.selectedIds.clear()
            fetchConfig.tagList.forEach { it.isSelected = false }
            viewNotify(EditFilterConfig(fetchConfig))
        }
    }

    /**
     * Written by onConfirmFilter under config.businessId and by fetchChoiceSchoolQues under
     * item.quesBusinessType, and read here by quesBusinessType. Both writers must therefore use
     * the same key space.
     */
    private val cacheFilterConfigMap = HashMap<Int, FilterCardConfig>()

    /**
     * 卡片gone 前
     */
    fun filterViewContinueGone(config: FilterCardConfig, done: () -> Unit) {
        // An edit card asks the view to hide it. A normal card runs the caller's done callback
        // instead.
        val editFilter = config.isEditFilter
        if (editFilter) viewNotify(FilterViewContinueGoneNotify)
        if (!editFilter) done()
    }

    /**
     * 更新表单项
     */
    private fun updateChoiceSchoolForm(item: SchoolFormItem, callback: () -> Unit) {
        request({
            updateChoiceSchoolFormRequest(item)
        }, OnChoiceSchoolFormUpdated(callback))
    }

    private fun fetchChoiceSchoolQues(item: SchoolFormItem) {
        request({
            com.elrelio.logic.module.ai.constracts.fetchChoiceSchoolQues(item)
        }, {
            val data = it.data
            if (data != null) {
                cacheFilterConfigMap[item.quesBusinessType] = data.buildConfig()
                onSchoolInfoFormEdit(item)
            }
        })
    }

    /*
     *  目标卡片-ques_to_ai
     * */
    fun setUserTargetSchool(msg: AISessionMsg) {
        // Does nothing when the card already has a target set.
        val content = msg.content as? AITargetSchool ?: return
        if (content.isSetTarget) return
        // When the server does not report true for an existing target school, the card is
        // submitted directly. Otherwise the user is asked to confirm replacing it.
        queryIsExistUserTargetSchool({
            submitUserTargetSchool(msg)
        }, {
            viewNotify(ShowSetTargetSchoolConfirm(msg))
        })
    }

    fun submitUserTargetSchool(msg: AISessionMsg) {
        val content = msg.content as? AITargetSchool ?: return
        // Nothing is submitted until a tab is selected.
        if (content.currentTab == null) return
        request({
            submitUserTargetSchoolRequest(content)
        }, { rep ->
            getMessageDetail(rep.data!!)
            // Fires right after the detail request starts, without waiting for it.
            viewNotify(ShowSetTargetSchoolSucceed(msg))
        })
    }

    private fun queryIsExistUserTargetSchool(setTargetSchool: () -> Unit, showConfirm: () -> Unit) {
        request({
            com.elrelio.logic.module.ai.constracts.queryIsExistUserTargetSchool()
        }, TargetSchoolResultHandler(setTargetSchool, showConfirm))
    }

    /**
     * Non-null data is an existing plan status passed to the confirmation. Null means the plan can
     * be generated straight away.
     */
    private fun checkReportPlanStatus(onGenerate: () -> Unit, showConfirm: (Int?) -> Unit) {
        request({
            ApiClient.retrofit().checkAIReportPlanStatus(aiHistoryId)
        }, CheckReportPlanStatusCallback(onGenerate, showConfirm))
    }

    fun onGeneratedPlan(aiSessionMsg: AISessionMsg) {
        // Generates directly or shows the confirmation, depending on checkReportPlanStatus.
        checkReportPlanStatus({ submitGeneratedPlan() }, { viewNotify(ShowGeneratePlanConfirmDialog(it ?: 0)) })
    }

    fun submitGeneratedPlan() {
        request({
            ApiClient.retrofit().generateAIReportPlanStatus(aiHistoryId)
        }, {
            // The event is posted whenever the request succeeds, before checking whether a message
            // id came back.
            postEvent(BusEvent(BusEvent.EVENT_GENERATED_AI_PLAN))
            val data = it.data
            if (data != null) {
                getMessageDetail(data)
            }
        })
    }

    fun jumpTargetSchoolPage(msg: AISessionMsg) {
        val content = msg.content as? AITargetSchool ?: return
        val pagePath = content.currentTab?.pagePath ?: ""
        // Without a page path on the current tab, no routing happens.
        if (pagePath.isNullOrEmpty()) return
        MbaRouter.routerWithUrl(pagePath, urlInterceptor = SchoolIdRouterParam(content))
    }

    fun onAddTeacher(aiSessionMsg: AISessionMsg) {
        (aiSessionMsg.content as? AIErrorContent)?.apply {
            // Opens the consult mini program with crmKey. Its callback gives an id used to build
            // and exchange a clue for a WeChat URL. onSuccess receives the URL, or null on
            // failure, so the flow always completes.
            ClueUtils.jumpConsultMiniProgram(
                crmKey, null, ""
            ) { fid, onSuccess ->
                val bean = CrmClue.DEFAULT.buildCrmClueBean(fid, 0, 0)
                request({
                    ExchangeCrmWechatUrlLoader(bean).load()
                }, ForwardWechatUrl(onSuccess), NotifyWechatUrlFailure(onSuccess))
            }
        }
    }

    /**
     * Only numeric text is checked, against minScore..300 inclusive. With minScore 250: "240"
     * gives true, "250" gives false, "301" gives true, "abc" gives false. With minScore null or
     * text null, the result is always false.
     */
    private fun checkInputScoreOutOfRange(text: String?): Boolean {
        if (text == null) return false
        minScore?.also { minScore ->
            if ((text.isNumeric() && text.toInt() !in minScore..300)) return true
        }
        return false
    }

    /**
     * Reacts only to the one-to-one conversation with user "aianswer". A pushed message is loaded
     * only when it belongs to this aiHistoryId and its id has not been handled before.
     */
    private val onConversationListener = object : V2TIMConversationListener() {
        override fun onConversationChanged(conversationList: MutableList<V2TIMConversation>?) {
            super.onConversationChanged(conversationList)
            conversationList?.forEach {
                if (it.type == V2TIMConversation.V2TIM_C2C && it.userID == "aianswer") {
                    logD("onConversationChanged ${it.userID} ${it.type} ${it.lastMessage.customElem}")
                    MsgParser.parseAIAnswer(it.lastMessage.customElem)?.also { content ->
                        if (content.historyId == aiHistoryId && processedMsgIds.add(content.msgId)) {
                            getMessageDetail(content.msgId)
                        }
                    }
                }
            }
        }
    }

    /**
     * A given feedback object is sent with likeStatus 2. With none, a new one with likeStatus 1 is
     * built for this message. The view is notified only when the server returns true.
     */
    fun feedbackSubmit(msg: AISessionMsg, so: AiAnswerFeedbackVo?) {
        val rep = so?.also {
            it.likeStatus = 2
        } ?: AiAnswerFeedbackVo(likeStatus = 1, historyId = msg.sessionId, msgId = msg.msgId)
        request({
            com.elrelio.logic.module.ai.constracts.feedbackSubmit(rep)
        }, {
            if (it.data!!) {
                viewNotify(FeedbackSubmitNotify(msg, rep))
            }
        })
    }

    fun fetchFeedbackReason() {
        request({
            com.elrelio.logic.module.ai.constracts.fetchFeedbackReason()
        }, {
            val data = it.data
            // An empty reason list is ignored and the view gets nothing.
            if (data != null && data.isNotEmpty()) {
                viewNotify(FetchFeedbackReasonNotify(it))
            }
        }, loading = false)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        joinSysMsgIm()
    }

    /**
     * After a successful login, unless the presenter is already destroyed, it calls itself again,
     * and that second call registers the listener.
     * If login fails, only a log is written and no listener is registered.
     */
    private fun joinSysMsgIm() {
        if (!ImHelper.isImLogin()) {
            ImHelper.loginIm(object : ImLoginCallback {
                override fun onLoginSuccess() {
                    logD("onLoginSuccess")
                    if (!destroyed) joinSysMsgIm()
                }

                override fun onLoginFailure() {
                    printErrorLog("Im not login")
                }
            })
        } else ImHelper.registerConversationListener(onConversationListener)
    }

    /**
     * The listener is removed before the play record sync and before the base class cleanup.
     */
    override fun onDestroy() {
        destroyed = true
        ImHelper.unregisterConversationListener(onConversationListener)
        // 更新播放记录
        VodRecordSync.sync(UploadRecordBeFrom.QUES_VIDEO_ANALYZE)
        super.onDestroy()
    }

    /**
     * 0 maps to 1, and any other value maps to 2.
     */
    internal fun getInputType(inputType: Int): Int = if (inputType == 0) 1 else 2

}
