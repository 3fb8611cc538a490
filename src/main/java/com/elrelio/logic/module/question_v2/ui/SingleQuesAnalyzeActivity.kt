/*
 * Shows one question's analysis screen. loadData reads the question id from the intent and asks
 * the presenter for the question detail and its comments. The presenter answers through
 * provideResolve and provideCommentList, which fill the topic, analysis and comment views. A video
 * helper is created lazily on first use and shared by the step-video clicks and the main analysis
 * video. Back presses first run a one-shot callback if one was set, and event-bus messages trigger
 * refetches of the comments or the video state.
 */
package com.elrelio.logic.module.question_v2.ui

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import com.elneren.common.ext.lineUpEnd
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.res.constant.RefreshQuesComment
import com.elrelio.common.ui.titlebar.SimpleTitleBar
import com.elrelio.logic.R
import com.elrelio.logic.module.player.utils.OnBackCallback
import com.elrelio.logic.module.question.v2.QuesCommentView
import com.elrelio.logic.module.question.v2.topic.QuesTopicView
import com.elrelio.logic.module.question_v2.constracts.SingleQuesAnalyzePresenter
import com.elrelio.logic.module.question_v2.constracts.SingleQuesAnalyzeView
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionBackRouter
import com.elrelio.logic.module.question_v2.utils.VideoAnalyzeImplV2
import com.elrelio.logic.module.question_v2.view.QuesAnalyzeViewV2
import com.elrelio.logic.module.question_v2.viewmodel.QuesComment
import com.elrelio.logic.module.question_v2.viewmodel.QuestionState
import com.elrelio.logic.sys.base.BaseMvpActivity
import org.simple.eventbus.Subscriber

class SingleQuesAnalyzeActivity : BaseMvpActivity<SingleQuesAnalyzePresenter>(), SingleQuesAnalyzeView {
    private var videoImpl: VideoAnalyzeImplV2? = null
    /**
     * One-shot hook set through setBackCallBack; the back handler clears it after use.
     */
    private var onBackCallback:OnBackCallback?=null
    override fun parseParam() {
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_single_ques_analyze
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 使用新的返回事件分发器处理回退事件
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // A registered callback takes the first back press and is then cleared, so the
                    // next press finishes the activity.
                    if (onBackCallback != null) {
                        onBackCallback!!.onBack()
                        onBackCallback = null
                    } else {
                        finish()
                    }
                }
            }
        )
    }
    override fun providePresenter(): SingleQuesAnalyzePresenter? {
        return SingleQuesAnalyzePresenter(this)
    }

    override fun initView() {
        val tvQuesAnalyze = findViewById<QuesAnalyzeViewV2>(R.id.tv_ques_analyze)

        tvQuesAnalyze?.run {
            // Step-video clicks go through the same lazily built helper as the main analysis
            // video.
            onStepVideoResolveClick = {
                getVideoImpl().invoke(it)
            }
            onStepQuesResolveClick = {
                // Question ids are joined with underscores, e.g. [3, 7, 9] becomes "3_7_9", and
                // passed as the quesIds parameter.
                val quesIds = it.quesIdList.joinToString("_")
                QuestionBackRouter.ExamBuild(QuesStoreType.STORE_TYPE_RECOMMEND_TRAIN)
                    .withParams("quesIds", quesIds)
                    .navigation()
            }
        }
    }

    override fun loadData() {
        // A missing extra yields 0, and that value is still sent to both fetches.
        val quesId = intent.getIntExtra("quesId", 0)
        presenter?.fetchQuesDetail(quesId)
        presenter?.fetchCommentList(quesId)
    }

    /**
     * Called with the fetched detail; it fills the topic view first, then configures and shows the
     * analysis view.
     */
    override fun provideResolve(quesResolveState: QuestionState.QuesResolveState) {
        findViewById<QuesTopicView>(R.id.tv_ques_content)?.apply {
            setQuesTopicTag(
                quesResolveState.questionBasic.difficultyLevel,
                quesResolveState.questionBasic.difficultyName,
                quesResolveState.questionBasic.questionTypeName,
                quesResolveState.questionBasic.canSplit()
            )
            // 去掉软连字符
            setContent(
                quesResolveState.questionBasic.topicContent.trimEnd().lineUpEnd().replace("\u00ad",""),
                analyze = true
            )
        }

        // The flag defaults to false, which gives the analysis title and hides the topic view;
        // true shows the topic with the source-material title.
        val isDisplayTopic = intent.getBooleanExtra("isDisplayTopic",false)
        if (isDisplayTopic) {
            findViewById<SimpleTitleBar>(R.id.title_bar).titleTextView.text = "材料原文"
            findViewById<QuesTopicView>(R.id.tv_ques_content)?.visible()
        }
        if (!isDisplayTopic) {
            findViewById<SimpleTitleBar>(R.id.title_bar).titleTextView.text = "试题解析"
            findViewById<QuesTopicView>(R.id.tv_ques_content)?.gone()
        }

        findViewById<QuesAnalyzeViewV2>(R.id.tv_ques_analyze)?.apply {
            goneTopMargin()
            setReferenceAnswer(quesResolveState.questionOption.right)
            setFromBack(quesResolveState.paperName)
            setExamPoint(quesResolveState.knowSpecialName)
            setVideoInVideoContainer {
                // The container lambda reports whether a video exists; the helper is invoked only
                // when analysisVideo is non-null.
                var isHasVideo = quesResolveState.analysisVideo != null
                if (isHasVideo) {
                    getVideoImpl().invoke(quesResolveState, it)
                }
                isHasVideo
            }
            setSplitQuesImage(quesResolveState.questionBasic.splitQuesRouter)
            // A null or empty step list falls back to the plain analysis text; otherwise the steps
            // replace it.
            if (quesResolveState.stepResolveList.isNullOrEmpty()) {
                setAnswerAnalyze(quesResolveState.analysis)
            } else {
                setStepAnalyze(quesResolveState.stepResolveList)
            }
            visible(true)
        }
    }

    override fun provideCommentList(quesId: Int, comment: QuesComment?) {
        // With a null comment the count passed is 0.
        findViewById<QuesCommentView>(R.id.ques_comment)
            ?.setCommentDataV2(quesId, comment?.count ?: 0, comment)
    }

    private fun getVideoImpl(): VideoAnalyzeImplV2 {
        // The helper is built once, and its loading and free-course callbacks are registered only
        // at that moment; later calls reuse the same instance.
        if (videoImpl == null) {
            videoImpl = VideoAnalyzeImplV2(this)
            videoImpl?.apply {
                onLoading = {
                    it.apply {
                        // true shows the loading dialog and false hides it.
                        if (it) showLoadingDialog()
                        if (!it) hideLoadingDialog()
                    }
                }
                onFreeApplyCourse = {
                    presenter?.updateVideoState()
                }
            }
        }
        return videoImpl!!
    }

    fun setBackCallBack(callback: OnBackCallback){
        this.onBackCallback=callback
    }

    @Subscriber
    private fun refreshCommentQues(refreshQuesComment: RefreshQuesComment) {
        // Refetches comments for the id carried by the event, which need not match the intent's
        // quesId.
        presenter?.fetchCommentList(refreshQuesComment.quesId)
    }

    @Subscriber
    private fun handleEvent(event: BusEvent) {
        // Only event id 144 with an Int payload refreshes the video state; the payload value
        // itself is not used.
        if (event.eventId == 144) {
            (event.obg as? Int)?.let {
                presenter?.updateVideoState()
            }
        }
    }
}
