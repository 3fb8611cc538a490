/*
 * Drives the AI class study tab: it fetches the user's status config on each visibility change and
 * switches the screen to match. aistConfig picks one of three mutually exclusive panels (diagnosis
 * view, bottom card, plan view) and a PAG clip, and asks the presenter for more data. The
 * presenter calls back into aistDiagnose, aistKnowSpecial, aistKnowExam and aistFinishEnd. The
 * diagnosis flow reveals steps one at a time: each finished step asks for the next, and
 * nextRequestedStep makes sure each step is requested only once. A PAG header animation shrinks
 * into a corner for content states and grows back to full size for the other states.
 */
package com.elrelio.logic.module.study.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.ScreenUtils
import com.lihang.ShadowLayout
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.getDp
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.orZero
import com.elneren.common.ext.setBottomPadding
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elneren.common.util.toast
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.module.ai.session.navigation.SessionNavigator
import com.elrelio.logic.module.question_v2.ui.StudySituationAnalysisActivity
import com.elrelio.logic.module.question_v2.utils.queryPaperRecordByAiStKnowId
import com.elrelio.logic.module.question_v2.utils.queryPaperRecordByAiStTest
import com.elrelio.logic.module.study.constracts.AIClassQuesPresenter
import com.elrelio.logic.module.study.constracts.AIClassQuesView
import com.elrelio.logic.module.study.view.AIClassQuesBottomView
import com.elrelio.logic.module.study.view.QiangFenView
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.AIClassQuesConfigBean
import com.elrelio.service_lib.api.bean.AistDiagnoseBean
import com.elrelio.service_lib.api.bean.AistFinishEndBean
import com.elrelio.service_lib.api.bean.AistKnowExamBean
import com.elrelio.service_lib.api.bean.AistKnowSpecialBean

import kotlin.properties.Delegates

import kotlinx.coroutines.launch

import org.libpag.PAGImageView
import org.libpag.PAGImageView.PAGImageViewListener

/**
 * Implements the view contract for AIClassQuesPresenter. Every view lookup goes through
 * requireView(), so callbacks that can fire after the view is destroyed must check view first, as
 * onStepFinish does.
 */
class AIClassQuesFragment : BaseMvpFragment<AIClassQuesPresenter>(), AIClassQuesView {
    /**
     * The running zoom or reset animator, kept so a new transition can cancel it before starting
     * its own.
     */
    private var pagAnimator: AnimatorSet? = null
    /**
     * Tracks the target state rather than the finished animation, so repeated zoom or reset calls
     * return at once instead of restarting.
     */
    private var isPagZoomed: Boolean = false
    /**
     * Together with the path and the repeat count, this lets playAnim skip restarting a clip that
     * is already playing; onDestroyView clears it.
     */
    private var currentPagAnimIndex: Int? = null
    private var currentPagRepeatCount: Int? = null
    /**
     * The PAG view's width-to-height ratio, used in initView to size the view and in pagZoomView
     * to find the target centre.
     */
    private val pagRatio = 0.84705883f
    /**
     * The listener attached to the PAG view, kept so it can be removed before a new clip attaches
     * its own; otherwise stale end callbacks would stack up.
     */
    private var currentPagListener: PAGImageViewListener? = null
    /**
     * The highest diagnosis step already asked for. A request for any step at or below it is
     * dropped. Failure, a step-1 button press, or an older step arriving lowers it again.
     */
    private var nextRequestedStep = 0

    /**
     * playAnim takes a 1-based index into this list: index 1 is the idle loop and 2 to 5 are
     * one-shot clips. An index outside 1..5 plays nothing.
     */
    private val pagPathCache = listOf(
        "assets://pag/ai_class_anim_1.pag",
        "assets://pag/ai_class_anim_2.pag",
        "assets://pag/ai_class_anim_3.pag",
        "assets://pag/ai_class_anim_4.pag",
        "assets://pag/ai_class_anim_5.pag",
    )

    /**
     * Delegates.observable runs this on every assignment, even one with an unchanged value.
     * Setting true shows this panel and always hides the other two, so assigning any of the three
     * flags switches panels.
     */
    private var viewQiangFenVisible: Boolean by Delegates.observable(false) { _, _, newValue ->
        val visible = newValue
        requireView().findViewById<QiangFenView>(R.id.view_qiang_fen).isVisible = visible
        requireView().findViewById<AIClassQuesBottomView>(R.id.ai_class_bottom_view).isVisible = false
        requireView().findViewById<View>(R.id.ll_ai_class_plan).isVisible = false
    }

    /**
     * Same switching rule, but the bottom card is the panel that follows the assigned value.
     */
    private var viewAIClassBottomVisible: Boolean by Delegates.observable(false) { _, _, newValue ->
        val visible = newValue
        requireView().findViewById<QiangFenView>(R.id.view_qiang_fen).isVisible = false
        requireView().findViewById<AIClassQuesBottomView>(R.id.ai_class_bottom_view).isVisible = visible
        requireView().findViewById<View>(R.id.ll_ai_class_plan).isVisible = false
    }

    /**
     * Same switching rule for the plan and content view, which the 12–16 and 22/23 statuses use.
     */
    private var viewContentVisible: Boolean by Delegates.observable(false) { _, _, newValue ->
        val visible = newValue
        requireView().findViewById<QiangFenView>(R.id.view_qiang_fen).isVisible = false
        requireView().findViewById<AIClassQuesBottomView>(R.id.ai_class_bottom_view).isVisible = false
        requireView().findViewById<View>(R.id.ll_ai_class_plan).isVisible = visible
    }

    override fun provideViewRes(): Int = R.layout.fragment_ai_class_ques

    override fun providePresenter(): AIClassQuesPresenter = AIClassQuesPresenter(this)

    override fun useEventBus(): Boolean = false

    override fun initView() {
        // The insets are returned unchanged and never read. The listener only applies fixed
        // offsets that clear the main bottom navigation. Both overlays get 16dp above it, and
        // their parent must use FrameLayout.LayoutParams or the cast throws.
        ViewCompat.setOnApplyWindowInsetsListener(requireView().findViewById<LinearLayout>(R.id.ll_ai_class_root)) { _, insets ->
            requireView().findViewById<View>(R.id.ll_ai_class_plan).setBottomPadding(MainActivity.MAIN_BOTTOM_NAV_HEIGHT)
            requireView().findViewById<AIClassQuesBottomView>(R.id.ai_class_bottom_view).updateLayoutParams {
                val params = this as FrameLayout.LayoutParams
                params.bottomMargin = MainActivity.MAIN_BOTTOM_NAV_HEIGHT + getDp(16)
            }
            requireView().findViewById<QiangFenView>(R.id.view_qiang_fen).updateLayoutParams {
                val params = this as FrameLayout.LayoutParams
                params.bottomMargin = MainActivity.MAIN_BOTTOM_NAV_HEIGHT + getDp(16)
            }
            insets
        }
        requireView().findViewById<ImageView>(R.id.iv_today_task_progress).background =
            ShapeBuilder().apply {
                corner(bl = 12f, br = 12f)
                gradient(GradientDrawable.Orientation.TOP_BOTTOM, "#E65657FF", "#E68A73FF")
            }.build()
        // Fills the screen width and derives the height from pagRatio. For example, a width of
        // 1080 px gives a height of (1080 / 0.84705883).toInt() = 1275 px.
        requireView().findViewById<PAGImageView>(R.id.pag_anim).run {
            layoutParams = layoutParams.apply {
                width = ScreenUtils.getScreenWidth()
                height = (width / pagRatio).toInt()
            }
        }
        // Starts the idle clip looping before any config arrives.
        playAnim(1, -1)
        requireView().findViewById<QiangFenView>(R.id.view_qiang_fen).onNextClick = {
            // The step-1 button request shows a loading state. If step 1 or a later step has
            // already been requested, the click does nothing.
            requestNextDiagnose(1, true)
        }
        requireView().findViewById<QiangFenView>(R.id.view_qiang_fen).onQiangFenClick = {
            presenter?.arrangeAistKnowSpecial()
        }
        requireView().findViewById<ShadowLayout>(R.id.ll_ai_wenda).click {
            SessionNavigator.routerMain()
        }
        // Until the config's aistStatus reaches 11, the user only gets a toast. A missing config
        // or status counts as 0 through orZero, so it is blocked too.
        requireView().findViewById<ShadowLayout>(R.id.ll_xuexi_guihua).click {
            // 诊断未完成前不能进入学习规划
            if (presenter?.aistConfig?.aistStatus.orZero() < 11) {
                toast("请完成AI考情与掌握度诊断")
                return@click
            }
            internalStartActivity(
                requireActivity(), AIPracticeStudyPlanActivity::class.java,
                arrayOf("from_source" to getViewName())
            )
        }
        requireView().findViewById<ShadowLayout>(R.id.ll_xueqing_fenxi).click {
            internalStartActivity(
                requireActivity(), StudySituationAnalysisActivity::class.java,
                arrayOf("from_source" to getViewName())
            )
        }
        // The plan view reports which item to load next, and the presenter's result comes back
        // through aistKnowSpecial or aistKnowExam.
        requireView().findViewById<com.elrelio.logic.module.study.view.AIClassQuesView>(R.id.ll_ai_class_plan).requestNextKnowSpecial = {
            presenter?.nextKnowSpecial(it)
        }
        requireView().findViewById<com.elrelio.logic.module.study.view.AIClassQuesView>(R.id.ll_ai_class_plan).requestNextExam = {
            presenter?.nextAistExam(it)
        }
    }

    /**
     * Called with each fetched config. It renders the score text, then chooses layout, clip and
     * follow-up request from aistStatus. A status matching no branch below only updates the score.
     */
    override fun aistConfig(configBean: AIClassQuesConfigBean) {
        requireView().findViewById<TextView>(R.id.tv_estimate_score).text = SpanUtils()
            .append("${configBean.predictScore}分/").append("${configBean.totalScore}分")
            .setFontSize(12, true).setForegroundColor(Color.parseColor("#B3FFFFFF")).create()
        when (configBean.aistStatus) {
            0 -> {
                // Status 0 uses the full-size header and shows the test card. Its button fetches
                // the test result and opens that paper's record from its routerUrl, with null
                // treated as empty.
                pagResetView()
                playAnim(2)
                viewAIClassBottomVisible = true
                requireView().findViewById<AIClassQuesBottomView>(R.id.ai_class_bottom_view)
                    .showView1(title = "摸底测试", onFetchData = {
                        presenter?.getAistTestResult {
                            lifecycleScope.launch {
                                requireContext().queryPaperRecordByAiStTest(it.routerUrl.orEmpty())
                            }
                        }
                    })
            }

            // Status 2 waits for the test result before showing the card, so the card appears only
            // on success. Missing ratios and labels fall back to 0 and empty text.
            2 -> {
                pagResetView()
                playAnim(2)
                presenter?.getAistTestResult {
                    viewAIClassBottomVisible = true
                    requireView().findViewById<AIClassQuesBottomView>(R.id.ai_class_bottom_view)
                        .showView2(logicScore = it.scoreRatioLogic.orZero(),
                            logicLabel = it.scoreLevelLogic.orEmpty(),
                            mathScore = it.scoreRatioMath.orZero(),
                            mathLabel = it.scoreLevelMath.orEmpty(),
                            onFetchData = {
                                presenter?.nextAistDiagnose()
                            })
                }
            }

            // Status 1 shows the default card, whose button moves the diagnosis forward through
            // the presenter.
            1 -> {
                pagResetView()
                playAnim(2)
                viewAIClassBottomVisible = true
                requireView().findViewById<AIClassQuesBottomView>(R.id.ai_class_bottom_view)
                    .showView1(onFetchData = {
                        presenter?.nextAistDiagnose()
                    })
            }

            // Status 3 switches to the diagnosis panel. The resulting data arrives in
            // aistDiagnose, which then drives the step-by-step reveal.
            3 -> {
                viewQiangFenVisible = true
                presenter?.getAistDiagnose()
            }

            // Statuses 11 and 21 hide the task card, loop the idle clip and show a loading card
            // until a later config replaces them.
            11, 21 -> {
                requireView().findViewById<LinearLayout>(R.id.ll_today_task).isVisible = false
                pagResetView()
                playAnim(1, -1)
                showLoading("任务安排中")
            }

            // Status 12 and the statuses after it shrink the header into the corner and show the
            // plan panel. This one also shows today's suggested progress as done/needed, for
            // example "3/5".
            12 -> {
                pagZoomView()
                playAnim(2)
                viewContentVisible = true
                requireView().findViewById<LinearLayout>(R.id.ll_today_task).isVisible = true
                requireView().findViewById<TextView>(R.id.tv_task_card_title).text = "考点提分"
                requireView().findViewById<TextView>(R.id.tv_task_card_sub_title).text =
                    "针对必会考点练习，保证正确率，提升掌握度。"
                requireView().findViewById<TextView>(R.id.tv_task_finish_title).run {
                    isVisible = true
                    text = "今日建议完成：${configBean.finishCntReal}/${configBean.finishCntNeed}"
                }
                presenter?.getAistKnowSpecialShow()
            }

            // Statuses 13–16 differ only in clip and wording, hide the progress line, and all
            // reload the special-knowledge data into the plan view.
            13 -> {
                pagZoomView()
                playAnim(4)
                viewContentVisible = true
                requireView().findViewById<LinearLayout>(R.id.ll_today_task).isVisible = true
                requireView().findViewById<TextView>(R.id.tv_task_card_title).text = "诊后微课"
                requireView().findViewById<TextView>(R.id.tv_task_card_sub_title).text =
                    "是否对这个知识点还有疑惑？看看教学视频，再复习一下吧~"
                requireView().findViewById<TextView>(R.id.tv_task_finish_title).isVisible = false
                presenter?.getAistKnowSpecialShow()
            }

            14 -> {
                pagZoomView()
                playAnim(5)
                viewContentVisible = true
                requireView().findViewById<LinearLayout>(R.id.ll_today_task).isVisible = true
                requireView().findViewById<TextView>(R.id.tv_task_card_title).text = "太棒了"
                requireView().findViewById<TextView>(R.id.tv_task_card_sub_title).text =
                    "稍事休息，接下来还有更多任务等着你~"
                requireView().findViewById<TextView>(R.id.tv_task_finish_title).isVisible = false
                presenter?.getAistKnowSpecialShow()
            }

            15 -> {
                pagZoomView()
                playAnim(5)
                viewContentVisible = true
                requireView().findViewById<LinearLayout>(R.id.ll_today_task).isVisible = true
                // The title begins with the subject name that CommonUtils derives from the
                // config's subjectId.
                requireView().findViewById<TextView>(R.id.tv_task_card_title).text =
                    "${CommonUtils.parseSubjectId(requireContext(), configBean.subjectId)}提分完成！"
                requireView().findViewById<TextView>(R.id.tv_task_card_sub_title).text =
                    "稍事休息，接下来还有更多任务等着你~"
                requireView().findViewById<TextView>(R.id.tv_task_finish_title).isVisible = false
                presenter?.getAistKnowSpecialShow()

            }

            16 -> {
                pagZoomView()
                playAnim(3)
                viewContentVisible = true
                requireView().findViewById<LinearLayout>(R.id.ll_today_task).isVisible = true
                requireView().findViewById<TextView>(R.id.tv_task_card_title).text = "全部提分完成！"
                requireView().findViewById<TextView>(R.id.tv_task_card_sub_title).text =
                    "准备开启模考实战，提高做题速度，熟悉考试节奏。"
                requireView().findViewById<TextView>(R.id.tv_task_finish_title).isVisible = false
                presenter?.getAistKnowSpecialShow()
            }

            // Statuses 22 and 23 show the exam card with progress, and they load exam data instead
            // of knowledge data.
            22, 23 -> {
                pagZoomView()
                playAnim(2)
                viewContentVisible = true
                requireView().findViewById<LinearLayout>(R.id.ll_today_task).isVisible = true
                requireView().findViewById<TextView>(R.id.tv_task_card_title).text = "模考实战"
                requireView().findViewById<TextView>(R.id.tv_task_card_sub_title).text =
                    "历年真题组卷模拟，做对的前提下提高做题速度，熟悉考试节奏。"
                requireView().findViewById<TextView>(R.id.tv_task_finish_title).run {
                    text = "今日建议完成：${configBean.finishCntReal}/${configBean.finishCntNeed}"
                    isVisible = true
                }
                presenter?.getAistKnowExamShow()
            }

            // Status 99 returns the header to full size, plays clip 3 and fills the bottom card
            // through aistFinishEnd.
            99 -> {
                requireView().findViewById<LinearLayout>(R.id.ll_today_task).isVisible = false
                pagResetView()
                playAnim(3)
                viewAIClassBottomVisible = true
                presenter?.getAistFinishEnd()
            }
        }
    }

    /**
     * bean may be null: each score field is then passed as null, and the button routes with a null
     * URL.
     */
    override fun aistFinishEnd(bean: AistFinishEndBean?) {
        requireView().findViewById<AIClassQuesBottomView>(R.id.ai_class_bottom_view).showView3(
            bean?.predictScore,
            bean?.predictLogic,
            bean?.predictMath,
            bean?.predictWriting,
            "你已完成全部刷题任务。愿你笔试稳拿高分，一战上岸，顺利圆梦心仪院校！",
            onFetchData = {
                MbaRouter.routerWithUrl(bean?.routerUrl)
            })
    }

    /**
     * The plan view reports the chosen id. The presenter picks a random paper for it, and that
     * paper's record opens inside lifecycleScope, so the launch is cancelled with the fragment's
     * lifecycle.
     */
    override fun aistKnowSpecial(
        aistKnowSpecialBean: AistKnowSpecialBean, aistConfig: AIClassQuesConfigBean
    ) {
        requireView().findViewById<com.elrelio.logic.module.study.view.AIClassQuesView>(R.id.ll_ai_class_plan).setQuesData(
            aistKnowSpecialBean, aistConfig
        ) {
            presenter?.randomKnowQuesPaper(it) {
                lifecycleScope.launch {
                    requireContext().queryPaperRecordByAiStKnowId(it.orEmpty())
                }
            }
        }
    }

    override fun aistKnowExam(aistKnowExamBean: AistKnowExamBean) {
        requireView().findViewById<com.elrelio.logic.module.study.view.AIClassQuesView>(R.id.ll_ai_class_plan).setExamData(
            aistKnowExamBean
        )
    }

    /**
     * Any failed request ends here: full-size header, idle loop and a refresh button that reloads
     * the config and restarts the whole status flow.
     */
    override fun showError() {
        pagResetView()
        playAnim(1, -1)
        viewAIClassBottomVisible = true
        requireView().findViewById<AIClassQuesBottomView>(R.id.ai_class_bottom_view)
            .showErrorView(errorTip = "网络请求失败,请刷新", btnText = "刷新", onRefresh = {
                presenter?.getAistConfigUser()
            })
    }

    /**
     * Showing loading always switches to the bottom card and hides the other panels.
     */
    override fun showLoading(message: String) {
        viewAIClassBottomVisible = true
        requireView().findViewById<AIClassQuesBottomView>(R.id.ai_class_bottom_view)
            .showLoadingView(message)
    }

    /**
     * Nothing loads here; onVisible fetches the config each time the tab becomes visible.
     */
    override fun loadData() = Unit

    // 收到诊断结果：已完成的步骤直接展示，当前步骤播放内容或等待内容
    override fun aistDiagnose(aistDiagnoseBean: AistDiagnoseBean) {
        // 已收到结果，取消轮询
        presenter?.cancelAistDiagnosePoll()

        // The step the server has reached. Steps 1–4 are shown one at a time, and anything above 4
        // means the diagnosis is complete.
        val receivedStep = aistDiagnoseBean.diagnoseStep

        // 返回的步骤落后于已请求的步骤时，重置去重标记
        if (receivedStep < nextRequestedStep) {
            // Example: step 3 was requested but step 2 came back. Resetting to 0 lets step 2's
            // onStepFinish ask for step 3 again instead of being dropped.
            nextRequestedStep = 0
        }

        // 全部完成
        if (receivedStep > 4) {
            // Completion shows all four steps without animation, hides the step buttons and
            // enables the score-boost action.
            showFinishedSteps(aistDiagnoseBean, 4)
            requireView().findViewById<QiangFenView>(R.id.view_qiang_fen)
                .setStepBtnVisible(false, false)
            requireView().findViewById<QiangFenView>(R.id.view_qiang_fen).setQiangFenEnable(true)
            return
        }

        // While a step is in progress, the score-boost action is disabled and the step buttons
        // stay hidden until step 1's animation ends.
        requireView().findViewById<QiangFenView>(R.id.view_qiang_fen).setQiangFenEnable(false)
        requireView().findViewById<QiangFenView>(R.id.view_qiang_fen)
            .setStepBtnVisible(false, false)

        // 1）先把已完成的步骤内容直接展示（不重放打字机）
        showFinishedSteps(aistDiagnoseBean, receivedStep - 1)

        // 2）当前步骤：有内容时播放动画，结束后进入 onStepFinish；无内容时显示加载并轮询
        val content = aistDiagnoseBean.contentOfStep(receivedStep)
        // An empty step shows a loading state and polls that step. When the poll returns, this
        // method runs again, since polling is cancelled on entry.
        if (content.isNullOrBlank()) {
            requireView().findViewById<QiangFenView>(R.id.view_qiang_fen)
                .showStepLoading(receivedStep)
            presenter?.pollAistDiagnose(receivedStep)
        } else {
            requireView().findViewById<QiangFenView>(R.id.view_qiang_fen)
                .showStepContent(receivedStep, content, isFlow = true) {
                    // The next request fires only after the typing animation ends, so steps appear
                    // one after another.
                    onStepFinish(receivedStep, aistDiagnoseBean)
                }
        }
    }

    // 将 1..lastStep 中有内容的步骤直接渲染（不播放动画）
    private fun showFinishedSteps(aistDiagnoseBean: AistDiagnoseBean, lastStep: Int) {
        // With lastStep 0 (the first step), the range 1..0 is empty and nothing is drawn. Blank
        // steps are skipped.
        for (s in 1..lastStep) {
            val c = aistDiagnoseBean.contentOfStep(s)
            if (!c.isNullOrBlank()) {
                requireView().findViewById<QiangFenView>(R.id.view_qiang_fen)
                    .showStepContent(s, c, isFlow = false)
            }
        }
    }

    // 某一步动画结束后：
    //   - step 1：显示按钮，按 scoreAimFlag 区分；
    //   - 其余步骤：请求下一步
    private fun onStepFinish(step: Int, aistDiagnoseBean: AistDiagnoseBean) {
        // The animation callback can fire after the view is destroyed, and requireView() would
        // then throw.
        if (view == null) return
        // Step 1 never advances on its own. It waits for the button, whose style depends on
        // scoreAimFlag, and a null flag counts as false.
        if (step == 1) {
            requireView().findViewById<QiangFenView>(R.id.view_qiang_fen).setStepBtnVisible(
                visible = true, showNextBtn = aistDiagnoseBean.scoreAimFlag == true
            ) {
                MbaRouter.routerWithUrl(aistDiagnoseBean.routerUrl)
                // Clearing the marker lets the diagnosis be requested again after the user returns
                // from the routed page.
                nextRequestedStep = 0
            }
        } else {
            requestNextDiagnose(step, false)
        }
    }

    // 请求"下一步"内容，去重：同一个 step 只请求一次；失败时回退去重标记
    private fun requestNextDiagnose(step: Int, loading: Boolean) {
        // Example: after step 2 finishes, the marker becomes 2 and a second call with 2 returns
        // here. If that request fails, the marker drops to 1, so calling with 2 again retries.
        if (nextRequestedStep >= step) return
        nextRequestedStep = step
        // On success the diagnosis is re-fetched without loading, and the result comes back
        // through aistDiagnose.
        presenter?.nextAistDiagnose(loading, error = {
            nextRequestedStep = step - 1
        }) { presenter?.getAistDiagnose(false) }
    }

    private fun pagZoomView() {
        // Marked zoomed only after layout is known. A pending post-retry can still set it later.
        if (isPagZoomed) return
        // 等布局完成后再计算（尺寸可能为 0）
        if (requireView().findViewById<PAGImageView>(R.id.pag_anim).width == 0 || requireView().findViewById<PAGImageView>(R.id.pag_anim).height == 0) {
            // Before layout the width is 0 and the scale would divide by zero, so the call retries
            // on the next frame until the view has a size.
            requireView().findViewById<PAGImageView>(R.id.pag_anim).post {
                pagZoomView()
            }
            return
        }
        // Scaling uses the default pivot at the view centre. For example, with 3x density and a
        // 1080×1275 view, the target is 780 px and the scale is 780 / 1080 ≈ 0.722.
        val targetWidthPx = getDp(260).toFloat()
        val scaleFactor = targetWidthPx / requireView().findViewById<PAGImageView>(R.id.pag_anim).width

        val screenWidth = requireView().findViewById<PAGImageView>(R.id.pag_anim).resources.displayMetrics.widthPixels
        val targetCenterX = targetWidthPx / 2f
        val targetCenterY = targetWidthPx / pagRatio / 2f

        // Continuing the example: 390 − 540 − 120 = −270, which moves the scaled centre to x =
        // 270. Vertically, 460.4 − 637.5 ≈ −177.1 puts the scaled top at y = 0.
        val translateX = targetCenterX - screenWidth / 2f - getDp(40)
        val translateY = targetCenterY - requireView().findViewById<PAGImageView>(R.id.pag_anim).height / 2f

        isPagZoomed = true
        // Cancelling first lets zoom and reset interrupt each other. Each starts from the view's
        // current scale and translation, so there is no jump.
        pagAnimator?.cancel()
        pagAnimator = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(
                    requireView().findViewById<PAGImageView>(R.id.pag_anim), "scaleX", requireView().findViewById<PAGImageView>(R.id.pag_anim).scaleX, scaleFactor
                ),
                ObjectAnimator.ofFloat(
                    requireView().findViewById<PAGImageView>(R.id.pag_anim), "scaleY", requireView().findViewById<PAGImageView>(R.id.pag_anim).scaleY, scaleFactor
                ),
                ObjectAnimator.ofFloat(
                    requireView().findViewById<PAGImageView>(R.id.pag_anim), "translationX", requireView().findViewById<PAGImageView>(R.id.pag_anim).translationX, translateX
                ),
                ObjectAnimator.ofFloat(
                    requireView().findViewById<PAGImageView>(R.id.pag_anim), "translationY", requireView().findViewById<PAGImageView>(R.id.pag_anim).translationY, translateY
                )
            )
            duration = 400
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }
    }

    /**
     * Undoes pagZoomView by animating back to scale 1 and zero offset over the same 400 ms. It
     * does nothing if the view is not zoomed.
     */
    private fun pagResetView() {
        if (!isPagZoomed) return
        isPagZoomed = false
        pagAnimator?.cancel()
        pagAnimator = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(
                    requireView().findViewById<PAGImageView>(R.id.pag_anim), "scaleX", requireView().findViewById<PAGImageView>(R.id.pag_anim).scaleX, 1f
                ),
                ObjectAnimator.ofFloat(
                    requireView().findViewById<PAGImageView>(R.id.pag_anim), "scaleY", requireView().findViewById<PAGImageView>(R.id.pag_anim).scaleY, 1f
                ),
                ObjectAnimator.ofFloat(
                    requireView().findViewById<PAGImageView>(R.id.pag_anim), "translationX", requireView().findViewById<PAGImageView>(R.id.pag_anim).translationX, 0f
                ),
                ObjectAnimator.ofFloat(
                    requireView().findViewById<PAGImageView>(R.id.pag_anim), "translationY", requireView().findViewById<PAGImageView>(R.id.pag_anim).translationY, 0f
                )
            )
            duration = 400
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }
    }

    /**
     * Defaults to one play. Every clip's end callback switches back to the looping idle clip 1, so
     * one-shot clips return to idle automatically.
     */
    private fun playAnim(animIndex: Int, repeatCount: Int = 1) {
        val view = requireView().findViewById<PAGImageView>(R.id.pag_anim)
        val path = pagPathCache.getOrNull(animIndex - 1) ?: return
        // Repeating a call with the same clip and repeat count leaves the running playback alone,
        // so repeated config refreshes do not restart it.
        if (view.path == path && currentPagAnimIndex == animIndex && currentPagRepeatCount == repeatCount) return//同一个动画正在播放
        // The old listener must go first, or its end callback would also fire for the new clip.
        currentPagListener?.let { view.removeListener(it) }
        view.pause()
        view.setPath(path)
        view.setRepeatCount(repeatCount)
        currentPagAnimIndex = animIndex
        currentPagRepeatCount = repeatCount
        currentPagListener = object : PAGImageViewListener {
            override fun onAnimationStart(animView: PAGImageView?) {
            }

            override fun onAnimationUpdate(animView: PAGImageView?) {
            }

            override fun onAnimationRepeat(animView: PAGImageView?) {
            }

            override fun onAnimationEnd(animView: PAGImageView?) {
                playAnim(1, -1)
            }

            override fun onAnimationCancel(animView: PAGImageView?) {
            }
        }.also { view.addListener(it) }
        view.play()
    }

    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        // The config is fetched on every visibility change, not only the first, so returning to
        // the tab picks up status changes.
        presenter?.getAistConfigUser()
    }

    override fun onInvisible() {
        // Both the config request and the diagnosis polling stop while hidden. The next onVisible
        // starts again from a fresh config.
        presenter?.cancelAistConfig()
        // 不可见时取消诊断轮询
        presenter?.cancelAistDiagnosePoll()
        super.onInvisible()
    }

    override fun onDestroyView() {
        // Stops content animations and PAG playback before the view is released.
        requireView().findViewById<AIClassQuesBottomView>(R.id.ai_class_bottom_view)
            .stopContentAnimations()
        requireView().findViewById<PAGImageView>(R.id.pag_anim).pause()
        currentPagListener?.let {
            requireView().findViewById<PAGImageView>(R.id.pag_anim).removeListener(it)
        }
        currentPagListener = null
        // Clearing these makes the first playAnim on a recreated view start its clip instead of
        // being skipped as already playing.
        currentPagAnimIndex = null
        currentPagRepeatCount = null
        // A recreated view starts at full size, so the next zoom must run again.
        isPagZoomed = false
        super.onDestroyView()
    }
}
