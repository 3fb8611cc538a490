/*
 * Runs one AI answer chat session: it reads page parameters into a shared SessionRuntimeState,
 * asks the backend to open or restore a session, then loads history, sends questions and fetches
 * replies. Replies arrive in two ways: through the result of a sent question, and through pushes
 * on the IM conversation listener that is registered in onCreate and removed in onDestroy. Every
 * outcome is wrapped in a SessionBusinessResult and passed to the view through dispatchResult.
 * Subclasses plug in through the abstract hooks: session setup, whether to load shortcut replies,
 * callbacks before and after a message is received, and how history is merged into the list.
 * parseParam must run before startSession, because initAiSession reads the parsed fields from
 * runtimeState.
 */
package com.elrelio.logic.module.ai.session.constracts

import android.content.Intent
import android.os.Bundle
import com.elneren.common.ext.ifNullOrEmpty
import com.elneren.common.util.logD
import com.elrelio.common.res.constant.UploadRecordBeFrom
import com.elrelio.logic.module.ai.mdoel.AIErrorContent
import com.elrelio.logic.module.ai.mdoel.AISessionMsg
import com.elrelio.logic.module.ai.mdoel.InitParam
import com.elrelio.logic.module.ai.mdoel.parseMsg
import com.elrelio.logic.module.ai.session.adapter.SessionMessageAction
import com.elrelio.logic.module.ai.session.config.EntranceType
import com.elrelio.logic.module.ai.session.config.SessionMode
import com.elrelio.logic.module.ai.session.controller.SessionInputStateResolver
import com.elrelio.logic.module.ai.session.controller.SessionInputUiState
import com.elrelio.logic.module.ai.session.navigation.SessionNavigator
import com.elrelio.logic.module.ai.session.result.MessageUpdateAction
import com.elrelio.logic.module.ai.session.result.SessionBusinessIntent
import com.elrelio.logic.module.ai.session.result.SessionBusinessResult
import com.elrelio.logic.module.ai.session.result.SessionNavigateCommand
import com.elrelio.logic.module.ai.session.runtime.SessionRuntimeState
import com.elrelio.logic.sys.ClueUtils
import com.elrelio.logic.sys.CrmClue
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.im.ImHelper
import com.elrelio.logic.sys.im.ImLoginCallback
import com.elrelio.logic.sys.im.MsgParser
import com.elrelio.logic.sys.record.VodRecordSync
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.service_lib.api.ApiStores
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.AiAnswerAskSo
import com.elrelio.service_lib.api.bean.AiAnswerFeedbackVo
import com.elrelio.service_lib.api.bean.AiAnswerMessageVo
import com.elrelio.service_lib.api.bean.ShortcutType
import com.elrelio.service_lib.client.ApiClient
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationListener

abstract class BaseSessionPresenter(view: SessionShellView) : BaseRCPresenter<SessionShellView>(view) {
    /**
     * Holds all per-session values. sessionId, sessionMode and processedMsgIds below store nothing
     * themselves; they read and write this object.
     */
    val runtimeState = SessionRuntimeState() //会话运行时状态容器
    private val inputStateResolver = SessionInputStateResolver()  // 输入态Resolver
    var isPopKeyBoard: Boolean = false // 键盘是否打开
        private set
    protected var isThinking: Boolean = false // 是否正在思考
        private set
    private var lastSessionMsg: AiAnswerMessageVo? = null // 最后一条消息
    /**
     * Set only by the close callback in routerUrl and cleared in onResume. The AI Plus count is
     * therefore refetched once, after the user returns from a page that needed Plus.
     */
    private var resumeIsNeedRefreshPlusCount: Boolean = false  // 页面恢复时是否需要刷新Plus剩余次数
    private var destroyed = false

    /**
     * Starts as whatever runtimeState holds and is replaced by the id that initAiSession gets
     * back. Pushed messages whose historyId differs from it are ignored.
     */
    var sessionId: Int        //会话ID
        get() = runtimeState.sessionId
        private set(value) {
            runtimeState.sessionId = value
        }

    var sessionMode: SessionMode //会话模式
        get() = runtimeState.sessionMode
        private set(value) {
            runtimeState.sessionMode = value
        }

    /**
     * Message ids already fetched. MutableSet.add returns false for a duplicate, so a message that
     * arrives by push twice is fetched only once.
     */
    private val processedMsgIds: MutableSet<Int>
        get() = runtimeState.processedMsgIds
    //------------------------------接口监听---------------------------------------

    private val onConversationListener = object : V2TIMConversationListener() {
        override fun onConversationChanged(conversationList: MutableList<V2TIMConversation>?) {
            super.onConversationChanged(conversationList)
            conversationList?.forEach { it ->
                if (it.type == V2TIMConversation.V2TIM_C2C && it.userID == "aianswer") {
                    val msg = it.lastMessage
                    logD("onConversationChanged ${it.userID} ${it.type} ${msg.customElem}")
                    val content = MsgParser.parseAIAnswer(msg.customElem)
                    // A push is acted on only when it parses, belongs to the current session and
                    // has an id not seen before. All three must hold before the detail request is
                    // made.
                    if (content != null && content.historyId == sessionId && processedMsgIds.add(content.msgId)) {
                        fetchMessageDetail(content.msgId)
                    }
                }
            }
        }
    }

    //-------------------------------生命周期---------------------------------------

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the refresh, so a second resume without another Plus page
        // does not fetch again.
        if (resumeIsNeedRefreshPlusCount) {
            resumeIsNeedRefreshPlusCount = false
            onRefreshAiCount()
        }
    }

    //-------------------------------页面交互-----------------------------------------

    fun parseParam(navigator: SessionNavigator, intent: Intent) {
        navigator.parse(intent, runtimeState) //解析页面参数到运行时状态
    }


    fun startSession() {
        // The page is rendered from the already parsed mode and content state before the init
        // request starts, so the UI appears without waiting for the network.
        dispatchResult(SessionBusinessResult.RenderPage(sessionMode,runtimeState.sessionContentState)) //dispatch渲染页面
        initAiSession() //初始化会话
    }

    open fun handleIntent(intent: SessionBusinessIntent) {
        when (intent) {
            is SessionBusinessIntent.Entrance -> onNavigatorNewPage(false, intent.type) //处理页面导航
            is SessionBusinessIntent.Close -> onClosePage() //关闭页面
            SessionBusinessIntent.DisableInput -> onDisableInputState() //禁用输入
            SessionBusinessIntent.EnableInput -> onEnableInputState() //启用输入
            is SessionBusinessIntent.StreamingStop -> onEnableInputState() //流式停止
            SessionBusinessIntent.RefreshAiCount -> onRefreshAiCount() //刷新AI剩余次数
            is SessionBusinessIntent.AddTeacher -> contactTeacher(intent.crmKey) //添加老师
            else -> Unit
        }
    }

    open fun onKeyboardChange(height: Int) {
        // Any positive height counts as open, and zero means closed. The result also decides the
        // hint and the consult flag below.
        isPopKeyBoard = height > 0 //键盘打开
        dispatchResult(SessionBusinessResult.ScrollToBottom) //滚动到底部
        //dispatch输入态变化
        dispatchResult(SessionBusinessResult.InputChanged(
            SessionInputUiState(
                enabled = lastSessionMsg?.inputEnableFlag ?: true,
                hint = if (isPopKeyBoard) "发消息..." else lastSessionMsg?.inputText.ifNullOrEmpty { "有问题尽管问我" },
                showInputIcon = !isPopKeyBoard
            )
        ))
    }

    //处理会话消息项动作
    open fun onMsgItemAction(message: AISessionMsg, action: SessionMessageAction) {
        when (action) {
            is SessionMessageAction.PlayVideo -> dispatchResult(
                SessionBusinessResult.PlayVideo(
                    message,
                    action.clickedView
                )
            ) //播放视频
            SessionMessageAction.VideoTagChanged -> dispatchResult(SessionBusinessResult.VideoTagChanged(message)) //视频tag切换
            SessionMessageAction.Like -> submitFeedback(message, null) //点赞
            // A tread does not submit anything here. It loads the reasons if needed and then shows
            // the dialog; the choice comes back later through feedbackSubmit.
            SessionMessageAction.Tread -> showFeedbackReason { //踩
                dispatchResult(SessionBusinessResult.ShowFeedbackDialog(message))
            }
            // Only messages whose content is AIErrorContent carry a crmKey, so for any other
            // message this does nothing.
            SessionMessageAction.AddTeacher -> contactTeacher(message) //添加老师
            is SessionMessageAction.SendShortcut -> {
                requestSendAsk(
                    AiAnswerAskSo(
                        sessionId,
                        action.shortcutTitle,
                        action.shortcutType
                    )
                ) //发送快捷回复
            }
            SessionMessageAction.AnswerQues -> dispatchResult(
                SessionBusinessResult.Navigate(
                    SessionNavigateCommand.OpenRouterUrl(
                        message.asQuestionContent().routerUrl
                    )
                )
            ) //回答题目
            SessionMessageAction.BusinessDispense -> onBusinessDispense(message) //业务分发
            else -> Unit
        }
    }

    protected open fun sendMgsSuccess() {
        dispatchResult(SessionBusinessResult.SendSuccess) //发送消息成功
    }

    //-------------------------------请求回调 || 处理-----------------------------------

    //初始化会话
    private fun initAiSession() {
        // Sent with loading set to false (the third argument). Every runtime field uses -1 to mean
        // unset, and such fields are sent as null. For example, a page opened without a history
        // has historyId -1, so null is sent and the backend creates a session.
        requestApi({
            val sourceType = runtimeState.sourceType.takeIf { it != -1 }
            val historyId = runtimeState.historyId.takeIf { it != -1 }
            val questionId = runtimeState.questionId.takeIf { it != -1L }
            val initMsgId = runtimeState.initMsgId
            val entryType = runtimeState.entryType
            initAiAnswerHistory(
                historyId,
                sourceType,
                questionId,
                initMsgId,
                entryType
            ) //初始化会话
        }, {
            // The session id is stored first, so requestHistoryMsg and initSession below already
            // see the new id.
            sessionId = it.id //设置会话ID
            runtimeState.quesId = it.quesId //设置题目ID
            runtimeState.sourceType = it.sourceType //设置会话来源类型
            runtimeState.selectSchoolCount = it.selectSchoolCount //设置选校次数
            runtimeState.sessionExpired = it.sessionExpired //设置过期状态
            runtimeState.reduceFreeCntFlag = it.reduceFreeCntFlag //设置扣减免费次数标记
            runtimeState.aiChoiceSchoolLeftCnt = it.aiChoiceSchoolLeftCnt  //AI Plus剩余次数
            runtimeState.enableThinking = it.enableThinking //是否开启思考


            if (it.sessionExpired) onInputExpiredState() //输入过期状态

            // History is loaded only when the page was opened with a real history id greater than
            // 0. A fresh session skips it.
            if (runtimeState.historyId > 0) {
                requestHistoryMsg(sessionId) //请求消息列表
            }

            initSession()       // 初始化会话参数
        }, false)
    }


    //检查 是否需要购买Plus
    private fun checkNeedBuyAIPlus(need: () -> Unit, noNeed: () -> Unit) {
        fetchAiSurplusCount {
            // Exactly zero remaining uses means Plus must be bought; any other value counts as
            // having uses left.
            if (it == 0) {
                need()  //需要购买
            } else {
                noNeed()
            }
        }
    }

    //处理历史消息列表
    private fun onHistoryMessages(originalList: List<AiAnswerMessageVo>, messages: List<AISessionMsg>) {
        val action = buildHistoryMessageAction(originalList, messages)
        // The last message not sent by the user gets the comment bar. It is also the message that
        // shortcut replies are attached to.
        val msg = messages.findLast { it.selfMsg.not() }
        msg?.showComment = true
        dispatchResult(SessionBusinessResult.MessageChanged(action)) //消息变化分发
        // The last raw message is found by matching ids with the last parsed message. Raw items
        // that parseMsg dropped therefore never become lastSessionMsg. messages.last() below is
        // safe because requestHistoryMsg only calls this with a non-empty list.
        lastSessionMsg = originalList.find { it.id == messages.lastOrNull()?.msgId } //获取最后一条消息
        lastSessionMsg?.let {
            notifyInputByMessage(it) //按消息更新输入态
            receivedMsgLaterHook(it, messages.last()) //接收消息后回调

        }
        if (isLoadShortcut() && msg != null) {
            fetchShortcutList(msg, true) //加载快捷回复
        }
    }

    //处理消息解析后的消息
    private fun onMessageParsed(messageVo: AiAnswerMessageVo, message: AISessionMsg) {
        dispatchResult(SessionBusinessResult.MessageChanged(MessageUpdateAction.Append(message)))
        // This is true right after the user's own message is appended, while the answer is
        // awaited, and false once a reply is appended.
        isThinking = message.selfMsg
        notifyInputByMessage(messageVo) //按消息更新输入态
        receivedMsgLaterHook(messageVo, message) //接收消息后回调


        //需要快捷回复
        if (message.selfMsg.not() && isLoadShortcut()) {
            fetchShortcutList(message, false) //请求快捷回复
        }
    }

    //关闭页面
    protected open fun onClosePage() {
        dispatchResult(SessionBusinessResult.FinishPage)
    }


    /**
     * A null type is first mapped from sessionMode, and the method then calls itself once with a
     * concrete type. The select-school entrance always goes through the Plus check first. For
     * example, in SELECT_SCHOOL mode with a null type, the call becomes (true, SELECT_SCHOOL). A
     * count of 0 then leads to NeedBuyAIPlus; any other count opens the page and finishes this
     * one. Modes not listed do nothing.
     */
    protected open fun onNavigatorNewPage(finish: Boolean, type: EntranceType?) {
        if (type == EntranceType.ENTRANCE_TYPE_SELECT_SCHOOL) {
            checkNeedBuyAIPlus(
                {
                    dispatchResult(SessionBusinessResult.NeedBuyAIPlus)
                },
                {
                    dispatchResult(
                        SessionBusinessResult.Navigate(
                            SessionNavigateCommand.OpenNewPage(finish, type, sessionId)
                        )
                    )
                }
            )
            return
        }
        if (type == null) {
            when (sessionMode) {
                SessionMode.SET_SCHOOL -> {
                    onNavigatorNewPage(true, EntranceType.ENTRANCE_TYPE_SET_SCHOOL)
                }

                SessionMode.SELECT_SCHOOL -> {
                    onNavigatorNewPage(true, EntranceType.ENTRANCE_TYPE_SELECT_SCHOOL)
                }

                SessionMode.AI_QA -> {
                    onNavigatorNewPage(false, EntranceType.ENTRANCE_TYPE_TAKE_PHOTO)
                }

                SessionMode.FREE_CHAT -> {
                    onNavigatorNewPage(false, EntranceType.ENTRANCE_TYPE_HISTORY)
                }

                else -> {}
            }

            return
        }

        dispatchResult(
            SessionBusinessResult.Navigate(
                SessionNavigateCommand.OpenNewPage(finish, type, sessionId)
            )
        )
    }

    //通过消息ID请求消息详情
    protected fun fetchMessageDetail(messageId: Int) {
        // Runs without a loading indicator. A null response, or a message that parseMsg rejects,
        // is silently dropped.
        requestApi({
            getMessageDetail(messageId)
        }, {
            it?.let { vo ->
                vo.parseMsg(buildInitParam())?.let { message ->
                    receivedMsgPreHook(vo, message) //接收消息前回调
                    // The pre hook runs before lastSessionMsg changes, so the subclass can still
                    // read the previous message inside it.
                    lastSessionMsg = vo
                    onMessageParsed(vo, message) //处理消息解析后的消息
                }
            }
        }, false)
    }

    //通过会话ID请求消息列表
    protected fun requestHistoryMsg(sessionId: Int) {
        // Uses the default loading indicator. A null list is treated as empty, and nothing is
        // dispatched if no item parses.
        requestApi({
            getMessagesList(sessionId)
        }, {
            val list = it ?: emptyList()
            val messages = list.mapNotNull { item -> item.parseMsg(buildInitParam()) }
            if (messages.isNotEmpty()) {
                onHistoryMessages(list, messages)
            }
        })
    }


    //构建消息解析参数
    private fun buildInitParam(): InitParam {
        // Built fresh on every parse, so messages pick up the latest counts and flags from
        // runtimeState. For example, a count changed by fetchAiSurplusCount applies to the next
        // parsed message.
        return InitParam(
            showFreeFlag = runtimeState.reduceFreeCntFlag,
            surplusCount = runtimeState.aiChoiceSchoolLeftCnt,
            enableThinking = runtimeState.enableThinking
        )
    }

    //发送消息
    protected fun requestSendAsk(so: AiAnswerAskSo) {
        requestApi({
            sendAiAsk(so) //发送消息
        }, {
            // Runs for every successful response, including the expired case, before the returned
            // id is checked.
            sendMgsSuccess() //发送消息成功

            // A returned id of -1 means the session has expired: input is locked and a toast is
            // shown. A null id stops here, and any other id is fetched as the reply.
            if (it == -1) {
                onInputExpiredState()          //输入态切换为过期
                dispatchResult(SessionBusinessResult.Toast("该会话已过期"))
            } else {
                val msgid = it ?: return@requestApi
                fetchMessageDetail(msgid) //请求消息详情
            }
        })
    }

    //获取AI Plus剩余次数
    private fun fetchAiSurplusCount(down: ((Int) -> Unit)) {
        requestApi(
            {
                getUserAiAnswerCnt(4)
            },
            {
                // A null count is stored as 0, so a missing value makes checkNeedBuyAIPlus ask the
                // user to buy Plus. The count is saved before the callback, which means
                // onRefreshAiCount must take its snapshot before calling this.
                runtimeState.aiChoiceSchoolLeftCnt = it ?: 0  //AI Plus剩余次数
                down(runtimeState.aiChoiceSchoolLeftCnt)
            }
        )
    }

    //请求快捷回复列表
    private fun fetchShortcutList(msg: AISessionMsg, fromHistory: Boolean) {
        requestApi({
            getShortcutList(sessionId)                //请求快捷回复列表
        }, {
            // Null or empty shortcut lists are ignored, so no empty shortcut row is ever inserted.
            if (it?.isNotEmpty() == true) {
                onShortcutLoaded(msg, it, fromHistory)
            }
        })
    }

    // 快捷回复回调
    private fun onShortcutLoaded(
        message: AISessionMsg,
        shortcuts: List<ShortcutType>,
        fromHistory: Boolean
    ) {
        dispatchResult(
            SessionBusinessResult.MessageChanged(
                MessageUpdateAction.InsertShortcut(
                    message,
                    shortcuts,
                    fromHistory
                )
            )
        )

    }

    //提交反馈：无反馈内容为点赞，有反馈内容为踩
    private fun submitFeedback(message: AISessionMsg, so: AiAnswerFeedbackVo?) {
        // A passed request is a tread: its likeStatus is set to 2 on that same object and it is
        // sent. Without one, a like with likeStatus 1 is built from the message's ids.
        val request = so?.apply { likeStatus = 2 } ?: AiAnswerFeedbackVo(
            likeStatus = 1,
            historyId = message.sessionId,
            msgId = message.msgId
        )
        requestApi(
            {
                feedbackSubmit(request)         //提交反馈
            },
            {
                if (it) {
                    // The list is updated only when the server reports success, using the status
                    // that was actually sent; a null status falls back to 0.
                    val likeStatus = request.likeStatus ?: 0
                    dispatchResult(SessionBusinessResult.MessageChanged(MessageUpdateAction.UpdateLikeStatus(message.msgId,likeStatus)))
                }
            }
        )
    }

    //显示反馈原因
    private fun showFeedbackReason(down: () -> Unit) {
        // Reasons are fetched once and cached in runtimeState. If the fetch returns null or an
        // empty list, down is never called, so the dialog does not open.
        if (runtimeState.hasReason().not()) {
            requestApi(
                {
                    getFeedbackReasonList()         //获取反馈原因列表
                },
                {
                    if (it?.isNotEmpty() == true) {
                        runtimeState.reasonTypeList.clear()
                        runtimeState.reasonTypeList.addAll(it)
                        dispatchResult(SessionBusinessResult.FeedbackReasons(it)) //反馈原因分发
                        down()
                    }
                },
                loading = false
            )
        } else {
            down()
        }
    }

    //提交反馈
    fun feedbackSubmit(msg: AISessionMsg, so: AiAnswerFeedbackVo?) {
        submitFeedback(msg, so)
    }

    //-------------------------------工具方法---------------------------------------

    // 按消息更新输入态
    private fun notifyInputByMessage(messageVo: AiAnswerMessageVo) {
        dispatchResult(
            SessionBusinessResult.InputChanged(
                inputStateResolver.resolve(messageVo) //分发输入态变化
            )
        )
    }

    //点击联系老师
    private fun contactTeacher(aiSessionMsg: AISessionMsg) {
        (aiSessionMsg.content as? AIErrorContent)?.let {
            contactTeacher(it.crmKey)
        }
    }

    //点击联系老师 直接传
    private fun contactTeacher(inCrmKey: String?) {
        // The jump helper supplies a crmKey and its own callback; the exchanged WeChat URL is
        // handed straight to that callback as the success handler.
        ClueUtils.jumpConsultMiniProgram(inCrmKey, null, "") { crmKey, innerCallback ->
            val crmClueBean = CrmClue.DEFAULT.buildCrmClueBean(crmKey, 0, 0)
            requestApi({ exchangeCrmWechatUrl(crmClueBean) }, innerCallback, loading = false)
        }
    }

    //输入态：禁用输入
    private fun onDisableInputState() {
        dispatchResult(SessionBusinessResult.InputChanged(SessionInputUiState(false,"请等待AI回答完毕后继续提问")))
    }

    //输入态：启用输入
    private fun onEnableInputState() {
        // lastSessionMsg may still be null before any message has arrived; it is passed to the
        // resolver as it is.
        dispatchResult(SessionBusinessResult.InputChanged(inputStateResolver.resolve(lastSessionMsg)))
    }

    //输入态：过期
    private fun onInputExpiredState() {
        dispatchResult(SessionBusinessResult.InputChanged(SessionInputUiState(false,"历史会话已过期")))
    }

    //处理业务分发
    private fun onBusinessDispense(message: AISessionMsg) {
        val content = message.asBusinessContent()
        val needAuthPlus = content.needAuthPlus() //是否需要买Plus
        // 来源类型8且带有微信CrmKey时直接联系老师
        if (content.msgSourceType == 8 && !content.wechatCrmKey.isNullOrEmpty()) {
            contactTeacher(content.wechatCrmKey)
        } else if (needAuthPlus) {
            checkNeedBuyAIPlus({ //是否需要买Plus
                dispatchResult(SessionBusinessResult.NeedBuyAIPlus) //分发买Plus
            }, {
                routerUrl(content.path, needAuthPlus) // 路由去对应落地页
            })
        } else {
            routerUrl(content.path, needAuthPlus) // 路由去对应落地页
        }
    }


    //路由到对应落地页
    private fun routerUrl(url: String, needAuthPlus: Boolean) {
        // The arrival callback only records whether the target page needed Plus. onResume acts on
        // that flag when the user comes back.
        MbaRouter.routerWithUrl(url, onArrival = {
            resumeIsNeedRefreshPlusCount = needAuthPlus
        })
    }

    //刷新AI可用次数
    private fun onRefreshAiCount() {
        // The old count is read before the fetch overwrites it in runtimeState. For example, with
        // 3 before and 2 after, UpdateAIPlusCount(2) is dispatched; with 3 and 3, nothing is
        // dispatched.
        val currentCnt = runtimeState.aiChoiceSchoolLeftCnt
        fetchAiSurplusCount {
            if (currentCnt != it) {
                dispatchResult(SessionBusinessResult.MessageChanged(MessageUpdateAction.UpdateAIPlusCount(it))) //分发AI Plus剩余次数
            }
        }
    }

    /**
     * 统一结果 分发
     */
    protected fun dispatchResult(result: SessionBusinessResult) {
        // Every result in the presenter passes through viewNotify to the view's
        // handleBusinessResult, so this is the only path into the view.
        viewNotify {
            handleBusinessResult(result)
        }
    }


    protected fun buildMsgSo(
        text: String,
        optionBusinessType: Int? = null,
        quesBusinessType: Int? = null
    ): AiAnswerAskSo {
        // Builds a free-text question for the current session, with no shortcut type attached.
        return AiAnswerAskSo(
            runtimeState.sessionId,
            text,
            null,
            optionBusinessType,
            quesBusinessType
        )
    }


    //请求接口
    protected fun <M> requestApi(
        api: suspend ApiStores.() -> ComResp<M>,
        success: (M) -> Unit,
        loading: Boolean = true,
        error: () -> Unit = {},
    ) {
        // The API lambda runs with the Retrofit client from ApiClient as its receiver. Success
        // receives only the response's data. On failure the error is toasted first, and then the
        // caller's error callback runs.
        request(
            {
                api.invoke(ApiClient.retrofit())
            }, {
                success(it.data)
            }, {
                it.toast()
                error()
            }, loading = loading
        )
    }


    //加入系统消息IM
    private fun joinSysMsgIm() {
        // When IM is not logged in, the method logs in and, unless the presenter is already
        // destroyed, calls itself again on success, which then registers the listener. A failed
        // login is only logged, so pushed replies do not arrive for this page.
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
        } else {
            ImHelper.registerConversationListener(onConversationListener)
        }
    }

    //-------------------------------abstract---------------------------------------

    //初始化会话
    protected abstract fun initSession()

    /**
     * Checked after history loads and after each AI message is parsed, to decide whether shortcut
     * replies are fetched.
     */
    protected abstract fun isLoadShortcut(): Boolean

    /**
     * Called only for messages fetched one by one, before lastSessionMsg is updated and before the
     * message is appended; history messages do not go through it.
     */
    protected abstract fun receivedMsgPreHook(originalMsg: AiAnswerMessageVo, messages: AISessionMsg)

    /**
     * Called for both history and single messages, after the input state has been updated from the
     * message.
     */
    protected abstract fun receivedMsgLaterHook(originalMsg: AiAnswerMessageVo, messages: AISessionMsg)

    /**
     * Decides how parsed history enters the list; the returned action is dispatched as a
     * MessageChanged result.
     */
    protected abstract fun buildHistoryMessageAction(originalList: List<AiAnswerMessageVo>, messages: List<AISessionMsg>): MessageUpdateAction

    //-------------------------------生命周期---------------------------------------

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The conversation listener is attached here and removed in onDestroy, so pushes reach the
        // presenter only between these two callbacks.
        joinSysMsgIm()
    }

    override fun onDestroy() {
        destroyed = true
        ImHelper.unregisterConversationListener(onConversationListener)
        // Playback records are synced before super.onDestroy runs.
        VodRecordSync.sync(UploadRecordBeFrom.QUES_VIDEO_ANALYZE)
        super.onDestroy()
    }


}
