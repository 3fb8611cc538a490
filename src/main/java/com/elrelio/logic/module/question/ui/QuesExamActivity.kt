/*
 * Hosts a paged exam screen where a learner answers or reviews the questions of a paper, and
 * reports what they do back to a QuesExamPresenter. The presenter parses the intent and loads the
 * paper, then calls back providePaperDetail and providePapers. Those callbacks show the toolbar
 * icons, start the count-up timer and build the ViewPager of question fragments. Each fragment
 * reports the question it shows through the companion bridge functions. These keep the presenter's
 * current selection, the collect icon, the enabled icons and the per-question time spent in step.
 * The global ExamState.EXAM_STATE and ExamType.EXAM_TYPE values pick the mode, while EventBus
 * events and the presenter's submit and alert callbacks drive navigation, refreshing, submitting
 * and closing.
 */
package com.elrelio.logic.module.question.ui

import android.animation.Animator
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager

import com.elneren.common.ext.clearTextSelected
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.visible
import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.click
import com.elneren.common.util.logD
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.TimerTextView
import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.module.common.ui.BrowserActivity
import com.elrelio.logic.module.login.launchLogin
import com.elrelio.logic.module.question.constracts.AnswerSheet
import com.elrelio.logic.module.question.constracts.BackExamEvent
import com.elrelio.logic.module.question.constracts.ExamState
import com.elrelio.logic.module.question.constracts.ExamType
import com.elrelio.logic.module.question.constracts.QuesExamPresenter
import com.elrelio.logic.module.question.constracts.QuesExamView
import com.elrelio.logic.module.question.ui.paper.BasePager
import com.elrelio.logic.module.question.ui.paper.ChoiceQuesPaper
import com.elrelio.logic.module.question.utils.ExamHelper
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.dialog.CustomMsgDialog
import com.elrelio.logic.sys.ext.buildMsgDialog
import com.elrelio.logic.sys.ext.viewName
import com.elrelio.logic.sys.http.HttpError
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.share.OnShareListener
import com.elrelio.logic.sys.utils.ShareImageCreator
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.logic.sys.widget.ShareSheet
import com.elrelio.logic.sys.widget.ShareType
import com.elrelio.service_lib.api.bean.CollectResp
import com.elrelio.service_lib.api.bean.PaperDetail
import com.elrelio.service_lib.api.bean.Ques
import com.elrelio.service_lib.api.bean.QuesDetail
import com.elrelio.service_lib.api.bean.QuesPaperBean
import com.misalix.router.RouterRegex

import kotlinx.android.synthetic.main.activity_ques_exam.*
import kotlinx.coroutines.launch

import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import per.goweii.anylayer.utils.AnimatorHelper

/**
 * Activity for answering or reviewing a paper, with the presenter as the single owner of paper
 * data and the current question. Every mode check reads the global ExamState and ExamType values
 * again each time, so changing them elsewhere changes this screen's behaviour on its next check.
 */
@ViewSourceAnnotation(name = "做题页面")
@Deprecated(message = "过期的考试界面，后续会删除")
class QuesExamActivity : BaseMvpActivity<QuesExamPresenter>(), QuesExamView {
    /**
     * Keys for intent extras. None is used directly here: ExamReportActivity opens with the
     * submitted paper's history id.
     */
    companion object {
        const val PARAM_HISTORY_ID = "historyId"
        const val PARAM_KNOW_ID = "knowId"
        const val PARAM_QUES_ID = "ques_id"
        const val PARAM_SECTION_ID = "section_id"
        const val PARAM_SUBJECT = "subject"
        const val PARAM_QUES_IDS = "ques_ids"
        const val PARAM_PAPER_NAME = "paper_name"
        const val PARAM_PAPER_DETAIL = "paper_detail"
        const val PARAM_STUDY_CONDITION_WEEK_FEEBLE_ID = "studyConditionWeekFeebleId"

        const val PARAM_TASKD_RELA_ID = "taskdRelaId"

        const val PARAM_STORE_TYPE = "storeType"
        const val PARAM_FROM_PLAN = "from_plan"
        const val PARAM_DAILY_PRACTICE_ID = "daily_id"
        const val PARAM_TRAIN_TASK_ID = "train_task_id"
        const val PARAM_MINE_WRONG_PARAM = "mine_wrong"
        const val PARAM_MINE_COLLECT_PARAM = "mine_collect"

        const val PARAM_ASSEMBLY_STORE_TYPE = "assembly_type"

        const val PARAM_RESOLVE_TYPE = "resolve_type"
        const val PARAM_EXAM_TYPE = "examType"
        const val PARAM_EXAM_STATE = "examState"
        const val PARAM_PAPER_ID = "paperId"
        const val PARAM_LOAD_INDEX = "load_index"
        const val PARAM_CHILD_INDEX = "child_index"

        const val PARAM_RESUME_FROM_LOCAL = "resume_from_local"

        /**
         * Bridge for fragments that hold only an Activity reference. If the host is not a
         * QuesExamActivity, the call is silently ignored.
         */
        fun providePaperVisible(
            activity: Activity,
            ques: Ques?,
            quesDetail: QuesDetail?,
        ) {
            if (activity is QuesExamActivity) {
                activity.providePaperVisible(ques, quesDetail)
            }
        }

        /**
         * Bridge used by a fragment when a different question becomes visible, so that
         * per-question timing can switch over. Other host activities ignore it.
         */
        fun provideQuesVisible(
            activity: Activity,
            quesId: Int,
        ) {
            if (activity is QuesExamActivity) {
                activity.provideQuesVisible(quesId)
            }
        }
    }

    /**
     * Every use of examHelper is null-safe, so answer-sheet, pause-view and back-press calls
     * through it do nothing while it is null.
     */
    var examHelper: ExamHelper? = null
        private set

    /**
     * Read fresh from the global exam type on each access, so it is true exactly when EXAM_TYPE
     * equals 2 at that moment.
     */
    private val isMock: Boolean get() = ExamType.EXAM_TYPE == 2

    private var mockLoadingDialog: MessageDialog? = null
    private val shouldShowDraft: Boolean
        get() = true

    /**
     * The submit icon is hidden only when all three conditions hold: not in answering state, type
     * 105, and paper storeType 8. A missing presenter or paper counts as storeType 0. For example,
     * state 1, type 105 and storeType 8 give false, while state 0 gives true whatever the other
     * values are.
     */
    private val shouldShowSubmit: Boolean
        get() {
            if (ExamState.EXAM_STATE != 0) {
                if (ExamType.EXAM_TYPE == 105) {
                    if (presenter?.paramHolder?.paperDetail?.storeType ?: 0 == "8".toInt()) {
                        return false
                    }
                }
            }

            return true
        }

    /**
     * The timer is shown only while answering, that is, when EXAM_STATE is 0.
     */
    private val shouldShowTimer: Boolean
        get() = this.isExam()

    /**
     * Collect is hidden only when the paper is a mock and it is also being answered. Reviewing a
     * mock, or any non-mock paper, shows it.
     */
    private val shouldShowCollect: Boolean
        get() = !this.isMock || !isExam()

    private val shouldShowShare: Boolean
        get() = !this.isMock || !isExam()

    override fun provideViewRes(): Int = R.layout.activity_ques_exam

    override fun providePresenter(): QuesExamPresenter = QuesExamPresenter(this)

    override fun useEventBus(): Boolean = true

    /**
     * Wires every toolbar action. Submit and the answer sheet do nothing until paperDetail has
     * loaded, and the more-menu does nothing until a question detail has been provided by a page.
     */
    override fun initView() {
        examHelper = ExamHelper(presenter!!, fv_exam_pause, fv_answer_sheet).apply {
            onAnswerSheetSubmit = { presenter?.submitPaper() }
            // 点击暂停页关闭时，恢复计时
            onExamPauseVisibleChangeListener = object : ExamHelper.OnVisibleChangeListener {
                override fun onShow() {}
                override fun onHide() = tv_timer.resume()
            }
        }
        // 提交
        iv_course_submit.click {
            if (presenter?.paramHolder?.paperDetail != null) {
                hideKeyboard()
                examHelper?.showAnswerSheetView()
            }
        }
        tv_back.click {
            hideKeyboard()
            exitAlert()
        }
        iv_course_collect.checkLoginEV("题库收藏", block = { presenter?.collectQues() })
        iv_exam_more.click {
            if (presenter?.selectQuesDetail == null) return@click
            hideKeyboard()
            showMenuDialog()
        }

        iv_draft_paper.click {
            hideKeyboard()
            // A missing current question falls back to id 0. The draft dialog opens only from the
            // presenter's callback, with whatever draft it returns.
            presenter?.getQuesDraft(presenter?.selectQues?.quesId ?: 0) {
                DraftPaperDialog.show(this, it)
            }
        }

        // 计时器
        fl_timer.click {
            hideKeyboard()
            if (tv_timer.isPause) {
                tv_timer.resume()
                examHelper?.hideExamPauseView()
            } else {
                tv_timer.pause()
                examHelper?.showExamPauseView()
            }
        }
        // When the timer finishes, the flag is stored in the presenter before auto-submitting.
        // onResume checks the same flag and repeats the answer sheet and auto-submit on every
        // resume for as long as it stays set.
        tv_timer.setTimerListener(object : TimerTextView.TimerListener {
            override fun onFinish() {
                presenter?.isMockTimeFinished = true
                if (presenter?.paramHolder?.paperDetail != null) {
                    examHelper?.showAnswerSheetView()
                    showMockFinishDialog()
                }
            }
        })

        // All five icons start hidden. providePaperDetail and providePaperVisible later recompute
        // them from the should-show rules.
        changeIconsVisible(false, false, false, false, false)
    }

    override fun loadIndex() {}

    /**
     * The submit icon image depends on the global state: state 1 gets the resolve image and any
     * other state gets the draft image.
     */
    override fun parseParamsSuccess() {
        if (ExamState.EXAM_STATE == 1) {
            iv_course_submit.setImageResource(R.drawable.ic_exam_draft_resolve)
        } else {
            iv_course_submit.setImageResource(R.drawable.ic_exam_draft)
        }
    }

    /**
     * Loading starts only from the intent. The later screen updates come through the QuesExamView
     * callbacks implemented below.
     */
    override fun loadData() {
        presenter?.parseParams(intent)
    }

    override fun onResume() {
        super.onResume()
        if (presenter?.isMockTimeFinished == true) {
            if (presenter?.paramHolder?.paperDetail != null) {
                examHelper?.showAnswerSheetView()
                showMockFinishDialog()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        hideLoadingDialog()
    }

    /**
     * Timing for the current question restarts on every start. The timer resumes only if the pause
     * overlay is not showing, so a pause made by the user survives leaving and returning.
     */
    override fun onStart() {
        super.onStart()
        startQuesCostTime()
        if (examHelper?.isExamPauseShown() != true) {
            // 暂停页面显示时，走暂停逻辑
            if (tv_timer.isPause) {
                tv_timer.resume()
            }
        }
    }

    /**
     * Mirrors onStart. Time spent on the current question is added to its answer, and the timer is
     * paused unless the user already paused it through the overlay.
     */
    override fun onStop() {
        super.onStop()
        stopAndSyncQuesCostTime()
        if (examHelper?.isExamPauseShown() != true) {
            // 暂停页面显示时，走暂停逻辑
            if (!tv_timer.isPause) {
                tv_timer.pause()
            }
        }
    }

    /**
     * Popup menu anchored to the more icon. The two share rows appear only when isSupportShare
     * holds. Each row dismisses the popup before its action runs, and the error-report row first
     * requires login.
     */
    private fun showMenuDialog() {
        AnyLayer.popup(iv_exam_more)
            .backgroundAlign(false)
            .contentView(R.layout.dialog_exam_menu)
            .backgroundDimAmount(0.5f)
            .contentAnimator(object : Layer.AnimatorCreator {
                override fun createInAnimator(target: View): Animator {
                    return AnimatorHelper.createZoomAlphaInAnim(target, 1f, 0f)
                }

                override fun createOutAnimator(target: View): Animator {
                    return AnimatorHelper.createZoomAlphaOutAnim(target, 1f, 0f)
                }
            })
            .bindData { layer ->
                val tvShareImg = layer.getView<View>(R.id.tv_share_img)
                val tvShareLink = layer.getView<View>(R.id.tv_share_link)
                tvShareImg.visible(isSupportShare)
                tvShareLink.visible(isSupportShare)
            }
            .onClickToDismiss({ _, _ ->
                showShareImgDialog()
            }, R.id.tv_share_img)
            .onClickToDismiss({ _, _ ->
                showShareLinkDialog()
            }, R.id.tv_share_link)
            .onClickToDismiss({ _, _ ->
                checkLoginEV("题目反馈", block = {
                    gotoQuesReportPage()
                })
            }, R.id.tv_report_wrong)
            .show()
    }

    /**
     * Image sharing works only when the current page is a ChoiceQuesPaper that returns a
     * screenshot; otherwise nothing happens. The loading dialog covers the span from the
     * listener's onStart to its onFinish.
     */
    private fun showShareImgDialog() {
        val fragmentAdapter = examPagerAdapter ?: return
        val fragment = fragmentAdapter.getFragment(vp_ques_exam.currentItem)
        if (fragment is ChoiceQuesPaper) {
            fragment.shareImage()?.let { shot ->
                ShareImageCreator.with(this)
                        .bitmap(shot)
                        .create {
                            ShareImgDialog(this, it, true, "question_img_${presenter?.selectQues?.quesId}")
                                    .provideSharePageName("做题页面长图")
                                    .setShareListener(object : OnShareListener {
                                        override fun onStart(channel: String) {
                                            showLoadingDialog()
                                        }

                                        override fun onSuccess(channel: String) {

                                        }

                                        override fun onFinish() {
                                            hideLoadingDialog()
                                        }

                                        override fun onCancel() {

                                        }

                                        override fun onFail() {

                                        }
                                    })
                                    .show(this)
                        }
            }
        }
    }

    private fun addFooter2Capture(capture: Bitmap, outputWidth: Int = capture.width): Bitmap {
        val footer = BitmapFactory.decodeResource(resources, R.drawable.ic_ques_share_bottom)

        val margin = resources.getDimension(R.dimen.marginMiddle)
        val captureZoomHeight = (capture.height * (outputWidth.toFloat() / capture.width)).toFloat()
        val footerZoomHeight = (footer.height * ((outputWidth.toFloat() - 2 * margin) / footer.width)).toFloat()
        val outputHeight = captureZoomHeight + footerZoomHeight + 2 * margin
        val bitmap = Bitmap.createBitmap(outputWidth, outputHeight.toInt(), Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)

        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(capture, Rect(0, 0, capture.width, capture.height), Rect(0, 0, outputWidth, captureZoomHeight.toInt()), null)
        capture.recycle()
        canvas.drawBitmap(footer, Rect(0, 0, footer.width, footer.height), Rect(margin.toInt(), (outputHeight - margin - footerZoomHeight).toInt(), outputWidth - margin.toInt(), (outputHeight - margin).toInt()), null)
        footer.recycle()
        return bitmap
    }

    /**
     * Uses !! on selectQuesDetail. It is reached only from the menu, and showMenuDialog opens only
     * when that detail is non-null. An empty paperName falls back to the default share content
     * string.
     */
    private fun showShareLinkDialog() {
        ShareSheet(this)
                .provideShareTitle(resources.getString(R.string.ques_share_title))
                .provideSharePageName(viewName())
                .provideShareUrl(presenter?.selectQuesDetail!!.shareUrl)
                .provideShareContent(presenter?.selectQuesDetail!!.paperName.ifEmpty { resources.getString(R.string.ques_share_content) })
                .setShareType(ShareType.URL)
                .show()
    }

    /**
     * Routes to the feedback page, passing the current question id as the string value of "id".
     * Nothing happens without a presenter.
     */
    fun gotoQuesReportPage() {
        presenter?.let {
            MbaRouter.router(RouterRegex.QUES_FEEDBACK, "id" to "${it.selectQuesId}")
        }
    }

    override fun onBackPressed() {
        onBack()
    }

    /**
     * The exam helper handles back first. The exit alert appears only when the helper returns
     * anything other than true, including when the helper is null.
     */
    private fun onBack() {
        if (examHelper?.handleBackPress() != true) {
            exitAlert()
        }
    }

    /**
     * Progress is saved with no completion callback before the state is saved, so a process kill
     * does not lose the answers.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // 保存当前的做题进度
        presenter?.savePaperRecord(null)
        super.onSaveInstanceState(outState)
    }

    /**
     * The timer is stopped before super.onDestroy, so it stops ticking once the screen is going
     * away.
     */
    override fun onDestroy() {
        tv_timer?.stop()
        super.onDestroy()
    }

    /**
     * EventBus handler run on the main thread, keyed by numeric event id. Unknown ids are ignored.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    private fun handelEvent(busEvent: BusEvent) {
        when (busEvent.eventId) {
            // 关闭当前界面
            BusEvent.EVENT_CLOSE_EXAM_ACTIVITY -> finish()
            // Copies the requested position into paramHolder before jumping without animation, so
            // the target page sees the new quesId and childIndex when it becomes visible.
            BusEvent.EVENT_RETURN_EXAM_FROM_ANSWER_SHEET -> {
                val paramHolder = presenter?.paramHolder ?: return
                val backEvent = busEvent.obg as BackExamEvent
                paramHolder.quesId = backEvent.quesId
                paramHolder.paperIndex = backEvent.paperIndex
                paramHolder.childIndex = backEvent.childIndex
                vp_ques_exam.setCurrentItem(backEvent.paperIndex, false)
            }

            // 切换Fragment页面
            BusEvent.EVENT_RETURN_EXAM_FROM_REPORT -> {
                vp_ques_exam.currentItem = (busEvent.obg as BackExamEvent).paperIndex
            }

            // 刷新界面
            BusEvent.EVENT_REFRESH_EXAM_QUES -> {
                // 刷新界面，重新拉取套题详情
                presenter?.paramHolder?.paperDetail = null
                presenter?.loadPaper()
            }

            // Moves to the next page, or triggers the submit icon's click on the last page. For
            // example, with 5 flattened questions, page 3 goes to 4 and page 4 submits. A null
            // flatQuesList throws here.
            BusEvent.EVENT_SWITCH_QUES_NEXT -> {
                if (vp_ques_exam.currentItem < presenter?.flatQuesList!!.size - 1) {
                    vp_ques_exam.setCurrentItem(vp_ques_exam.currentItem + 1, true)
                } else {
                    iv_course_submit.callOnClick()
                }
            }

            // 停止计时器
            BusEvent.EVENT_EXAM_STOP_TIME -> tv_timer.stop()

            // 模考已交卷
            BusEvent.EVENT_EXAM_MOCK_SUBMIT -> {
                // Marks the mock as submitted in the presenter, stops the timer and closes the
                // screen.
                presenter?.mockHasSubmit = true
                tv_timer.stop()
                finish()
            }
        }
    }

    /**
     * Only runs while answering. The start time is read and then reset to 0 before anything else,
     * so a second call adds nothing. For example, a start of 10000 ms, a current time of 13500 ms
     * and a stored timeLong of 2000 give 5500. No answer for the id means the elapsed time is
     * dropped.
     */
    private fun stopAndSyncQuesCostTime() {
        if (!isExam()) return
        val quesId = presenter?.selectQuesId ?: 0
        // 计时服务
        val visibleTime = presenter?.selectQuesIdVisibleTime ?: 0L
        presenter?.selectQuesIdVisibleTime = 0L
        if (visibleTime == 0L) return
        val answer = AnswerSheet.findAnswer(quesId) ?: return
        val thisTimeLong = System.currentTimeMillis() - visibleTime
        answer.timeLong = (answer.timeLong + thisTimeLong).toInt()
        logD("结束计时：第${answer.totalIndex}小题用时=${answer.timeLong}")
    }

    /**
     * Records the moment the current question became visible. While the pause overlay or the
     * answer sheet is showing, no start is recorded, so the next stop call returns early and adds
     * no time.
     */
    private fun startQuesCostTime() {
        if (!isExam()) return
        val quesId = presenter?.selectQuesId ?: 0
        // 暂停页或答题卡显示时不计时
        if (examHelper?.isExamPauseShown() == true) return
        if (examHelper?.isAnswerSheetShown() == true) return

        presenter?.selectQuesIdVisibleTime = System.currentTimeMillis()
        val answer = AnswerSheet.findAnswer(quesId) ?: return
        logD("开始计时：第${answer.totalIndex}小题用时=${answer.timeLong}")
    }

    /**
     * Order matters: the old question's time is closed against the old id before the selection
     * changes, and only then does timing start for the new id. The same id again is a no-op.
     */
    fun provideQuesVisible(quesId: Int) {
        if (presenter?.selectQuesId == quesId) return
        stopAndSyncQuesCostTime()
        presenter?.selectQuesId = quesId
        startQuesCostTime()
    }

    /**
     * Compares with equality and updates only on change. A new question refreshes the collect
     * icon, and a new detail recomputes icon visibility when non-null. Draft is enabled per
     * question type and the menu is always re-enabled.
     */
    fun providePaperVisible(
        ques: Ques?,
        quesDetail: QuesDetail?,
    ) {
        if (presenter?.selectQues != ques) {
            presenter?.selectQues = ques
            switchCollectState(presenter?.selectQues?.userCollect ?: false)
        }

        if (presenter?.selectQuesDetail != quesDetail) {
            presenter?.selectQuesDetail = quesDetail
            if (presenter?.selectQuesDetail != null) {
                changeIconsVisible()
            }
            changeIconsEnable(isSupportDraft, true)
        }
    }

    private fun isExam(): Boolean = ExamState.EXAM_STATE == 0

    /**
     * A null detail passes both checks, so draft counts as supported until a detail says
     * otherwise.
     */
    private val isSupportDraft: Boolean
        get() {
            // 题型 8、9 不支持草稿
            return (presenter?.selectQuesDetail?.quesType != 8
                    && presenter?.selectQuesDetail?.quesType != 9)
        }

    /**
     * Requires type 1 and a non-empty share URL. A null detail gives false.
     */
    private val isSupportShare: Boolean
        get() {
            // 仅题型 1 且有分享链接时支持分享
            return (presenter?.selectQuesDetail?.quesType == 1
                    && !presenter?.selectQuesDetail?.shareUrl.isNullOrEmpty())
        }

    /**
     * Default arguments re-read the current rules on every call. The more icon follows the share
     * rule.
     */
    private fun changeIconsVisible(
        timer: Boolean = shouldShowTimer,
        draft: Boolean = shouldShowDraft,
        submit: Boolean = shouldShowSubmit,
        collect: Boolean = shouldShowCollect,
        share: Boolean = shouldShowShare,
    ) {
        changeIconVisible(fl_timer, timer)
        changeIconVisible(iv_draft_paper, draft)
        changeIconVisible(iv_course_submit, submit)
        changeIconVisible(iv_course_collect, collect)
        changeIconVisible(iv_exam_more, share)
    }

    /**
     * GONE rather than INVISIBLE, so hidden icons give up their space in the toolbar.
     */
    private fun changeIconVisible(icon: View?, visible: Boolean) {
        icon?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun changeIconsEnable(
        draft: Boolean,
        menu: Boolean,
    ) {
        changeIconEnable(iv_draft_paper, draft)
        changeIconEnable(iv_exam_more, menu)
    }

    /**
     * A disabled icon is dimmed to 0.3 alpha and also stops receiving clicks.
     */
    private fun changeIconEnable(
        icon: View?,
        enable: Boolean,
    ) {
        icon?.alpha = if (enable) 1.0f else 0.3f
        icon?.isEnabled = enable
    }

    /**
     * Icons become visible per mode, but draft and the menu stay disabled until a page reports its
     * question detail. Only in answering state does the timer count up, starting from the paper's
     * timeLong.
     */
    override fun providePaperDetail(data: PaperDetail) {
        changeIconsVisible()
        changeIconsEnable(false, false)
        if (isExam()) {
            tv_timer.startIncrease(data.timeLong)
        }
    }

    override fun providePapers(papers: MutableList<QuesPaperBean>?) {
        initVP(papers)
    }

    private var examPagerAdapter: ExamPagerAdapter? = null
    override fun switchCollection(data: CollectResp) {
        switchCollectState(data.collect)
    }

    /**
     * Null papers leave the pager empty. loadIndex is required, because !! throws without it. The
     * listener is added after the initial page is set, so that page would get no onPageSelected
     * call; letPaperToProvide is called by hand for it instead.
     */
    private fun initVP(papers: List<QuesPaperBean>?) {
        if (papers == null) return
        examPagerAdapter = ExamPagerAdapter(papers, supportFragmentManager)
        vp_ques_exam.adapter = examPagerAdapter
        vp_ques_exam.currentItem = presenter?.paramHolder?.loadIndex!!
        letPaperToProvide(vp_ques_exam.currentItem)
        vp_ques_exam.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
            }

            // Each newly selected page hides the keyboard and reports its visible question. The
            // presenter's findQuesIndex result is copied into paramHolder; a null result leaves
            // paramHolder unchanged.
            override fun onPageSelected(position: Int) {
                hideKeyboard()
                letPaperToProvide(position)
                val fragment = examPagerAdapter?.getFragment(position)
                val chunkLoadIndex = if (fragment is BasePager) fragment.getCurrQuesId() else 0
                presenter?.findQuesIndex(
                    vp_ques_exam.currentItem,
                    chunkLoadIndex,
                )?.let { event ->
                    val paramHolder = presenter?.paramHolder ?: return
                    paramHolder.quesId = event.quesId
                    paramHolder.paperIndex = event.paperIndex
                    paramHolder.childIndex = event.childIndex
                }
            }

            // Clears any text selection left in the pager whenever the scroll state changes.
            override fun onPageScrollStateChanged(state: Int) {
                vp_ques_exam?.let { clearTextSelected(it) }
            }
        })
    }

    /**
     * Out-of-range positions are ignored. For example, with 3 pages, position 3 returns at once.
     * Only BasePager fragments are asked to report their visible question.
     */
    private fun letPaperToProvide(position: Int) {
        val fragmentAdapter = examPagerAdapter
        if (position < 0 || position >= (fragmentAdapter?.count ?: 0)) return
        val fragment = fragmentAdapter?.getFragment(position)
        if (fragment is BasePager) {
            fragment.toProvidePaperVisible()
        }
    }

    private fun switchCollectState(collect: Boolean) {
        iv_course_collect.setImageResource(if (collect) R.drawable.ic_exam_collect_checked else R.drawable.ic_exam_collect_noraml)
    }

    /**
     * Outside answering state the screen just closes. Otherwise the dialog text and the save
     * decision depend on the exam type. Type 9 saves only if the presenter both wants a record and
     * is on a course paper section. msg stays empty whenever nothing is saved.
     */
    private fun exitAlert() {
        if (ExamState.EXAM_STATE != 0) {
            finish()
            return
        }
        // 不同的类型需要使用不同的文案
        var msg = ""
        val title: String
        val doSave: Boolean
        when (ExamType.EXAM_TYPE) {
            9 -> {
                doSave = presenter?.shouldSaveRecord() == true && presenter?.isCoursePaperSection() == true
                if (doSave) {
                    msg = getString(R.string.ques_quit_save_alert)
                }
                title = getString(R.string.ques_exit_alert)
            }

            12 -> {
                title = getString(R.string.ques_exit_predict_alert)
                doSave = false
            }

            13,
            100,
            101,
            -> {
                doSave = presenter?.shouldSaveRecord() == true
                if (doSave) {
                    msg = getString(R.string.ques_quit_save_alert)
                }
                title = getString(R.string.ques_exit_alert)
            }

            else -> {
                title = getString(R.string.ques_exit_alert)
                doSave = false
            }
        }
        // doSave is a val, so exactly one branch runs on confirm. The record is either saved or
        // cleared, and the screen finishes only in the presenter's callback.
        buildMsgDialog(
            title,
            msg,
            {
                if (doSave) {
                    presenter?.savePaperRecord {
                        finish()
                    }
                }
                if (!doSave) {
                    presenter?.clearPaperRecord {
                        finish()
                    }
                }
            },
        ).show()
    }

    /**
     * Skipped when the activity is finishing or destroyed. For type 100 the unanswered count is
     * formatted into the title. Either way, confirming dismisses the dialog and submits, and
     * cancelling only dismisses.
     */
    override fun unCompleteAlert(unSignCount: Int) {
        if (isFinishing || isDestroyed) return
        MessageDialog(this)
            .also { messageDialog ->
                if (ExamType.EXAM_TYPE == 100) {
                    val msg =
                        resources.getString(R.string.ques_mock_alert_uncomplete_msg)
                            .format(unSignCount)
                    messageDialog.setTitle(msg)
                        .onConform {
                            dismiss()
                            presenter?.doSubmit()
                        }
                } else {
                    val msg = resources.getString(R.string.ques_unComplete_alert)
                    messageDialog.setTitle(msg)
                        .onConform {
                            dismiss()
                            presenter?.doSubmit()
                        }
                }
            }
            .onCancel {
                dismiss()
            }.build().show()
    }

    /**
     * Type 100 asks for confirmation and shows the blocking loading dialog before submitting.
     * Every other type submits at once.
     */
    override fun completeAlert() {
        if (isFinishing || isDestroyed) return
        if (ExamType.EXAM_TYPE == 100) {
            buildMsgDialog(
                getString(R.string.ques_mock_alert_title),
                getString(R.string.ques_mock_alert_complete_msg),
                {
                    showMockLoading()
                    presenter?.doSubmit()
                }
            ).show()
        } else {
            presenter?.doSubmit()
        }
    }

    /**
     * Left submits without logging in; right starts the login flow and does not submit.
     */
    override fun loginAlert() {
        CustomMsgDialog(this)
            .setTitleText(R.string.ques_not_login_dialog_title)
            .setLeftText(R.string.ques_not_login_dialog_submit)
            .setRightText(R.string.ques_not_login_dialog_login)
            .setLeftAction {
                presenter?.doSubmit()
            }.seRightAction {
                launchLogin("题库交卷")
            }
            .show()
    }

    /**
     * Posts event 59, then switches the global state to 1, so later mode checks anywhere see
     * review mode. The report screen opens for every storeType except 11, and this screen finishes
     * in all cases.
     */
    override fun submitSuccess(data: PaperDetail) {
        postEvent(BusEvent(BusEvent.EVENT_EXAM_SUBMIT_SUCCESS, null))
        lifecycleScope.launch {
            ExamState.EXAM_STATE = 1
            if ("11" != data.storeType.toString()) {
                internalStartActivity(
                    this@QuesExamActivity,
                    ExamReportActivity::class.java,
                    arrayOf(ExamReportActivity.PARAM_HISTORY_ID to data.history?.id),
                )
            }
            finish()
        }
    }

    override fun submitError(httpError: HttpError) {
        dismissMockLoading()
        httpError.toast()
    }

    /**
     * Replaces any existing loading dialog with a non-cancelable one. Its message depends on
     * whether the mock time ran out.
     */
    private fun showMockLoading() {
        if (isFinishing || isDestroyed) return
        mockLoadingDialog?.dismiss()
        val msg = if (presenter?.isMockTimeFinished == true)
            getString(R.string.ques_mock_alert_auto_submit_msg)
        else
            getString(R.string.ques_mock_alert_submit_msg)
        mockLoadingDialog = MessageDialog(this)
            .cancelable(false)
            .setGif(R.drawable.ic_mock_submit_loading)
            .setImageMsg(msg)
            .build()
            .apply { show() }
    }

    private fun dismissMockLoading() {
        if (isFinishing || isDestroyed) return
        mockLoadingDialog?.dismiss()
    }

    /**
     * Shows the blocking loading dialog and submits, passing false to doSubmit.
     */
    private fun showMockFinishDialog() {
        showMockLoading()
        presenter?.doSubmit(false)
    }

    private fun backToMock() {
        val quesId = presenter?.paramHolder?.paperDetail?.examId ?: 0
        postEvent(BusEvent(BusEvent.EVENT_EXAM_MOCK_SUBMIT, quesId))
        toMockDetail()
        finish()
    }

    private fun toMockDetail() {
        val examId = presenter?.paramHolder?.paperDetail?.examId ?: 0
        val url = "${MbaBuildConfig.mockDetailUrl()}?examId=${examId}&tab=0&shareEnable=false"
        BrowserActivity.startSelf(this, url)
    }

    /**
     * Besides hiding the soft keyboard, moves focus to the content root's first child, so no input
     * field keeps focus.
     */
    private fun hideKeyboard() {
        KeyboardUtils.hideSoftInput(this)
        val contentView = findViewById<ViewGroup>(android.R.id.content)
        contentView?.getChildAt(0)?.requestFocus()
    }
}
