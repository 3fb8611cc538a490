/*
 * Shows one study plan's details, with a join or study button and a draggable consult button.
 * loadData reads the plan id and an optional CRM key and asks the presenter for the plan; the
 * presenter answers through providePlanDetail, which fills in the title and button and builds the
 * two tabs. The buy button either opens study or joins the plan after a login check. Bus events
 * reload the whole page or refresh only the chapter tab.
 */
package com.elrelio.logic.module.study.ui

import androidx.fragment.app.Fragment
import android.content.Context

import com.blankj.utilcode.util.ScreenUtils
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.contracts.PlanDetailsChapterPresenter
import com.elrelio.logic.module.study.constracts.PlanDetailPresenter
import com.elrelio.logic.module.study.constracts.PlanDetailView
import com.elrelio.logic.sys.ClueReportWechatAddHandler
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.router.studyPlan
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.logic.sys.widget.adapter.SingleTextAdapter
import com.elrelio.service_lib.api.bean.CrmClueBean
import com.elrelio.service_lib.api.bean.PlanDetails
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.slidebar.DrawableBar
import com.misalix.router.getToMbaUri
import com.misalix.router.RouterRegex

import kotlinx.android.synthetic.main.activity_plan_detail.*

import org.simple.eventbus.Subscriber

/**
 * 计划详情页
 */
@ViewSourceAnnotation(name = "计划详情页")
class PlanDetailActivity : BaseMvpActivity<PlanDetailPresenter>(), PlanDetailView {
    /**
     * Both fragments are replaced every time providePlanDetail runs. They stay null until the
     * first detail arrives, so bus events before that do nothing to the chapter tab.
     */
    private var planIntroduceFragment: PlanIntroduceFragment? = null
    private var planChapterFragment: PlanChapterFragment? = null

    override fun provideViewRes(): Int = R.layout.activity_plan_detail

    override fun initView() {
        // Set up inside post, so it runs on a later main-thread pass rather than during initView.
        // The start Y is half the screen height, so a 1920 px screen gives 960f.
        drag_view.post {
            drag_view.setDragRes(R.drawable.iv_artificial_consult)
            drag_view.setInitY(ScreenUtils.getScreenHeight() * 1f / 2)
        }
        btn_buy.click {
            // The comparison with true sends a null presenter, null details or false joinFlag to
            // the join branch.
            if (presenter?.planDetails?.joinFlag == true) {
                //直接去学习
                RouterRegex.HOME.studyPlan()
            } else {
                //先报名
                checkLoginEV("计划报名") {
                    // The join request runs only when checkLoginEV lets the block through.
                    presenter?.joinPlan()
                }
            }
        }
    }

    override fun loadData() {
        // When a router URI is present, only its query parameters are read and the intent extras
        // are ignored. A missing id becomes an empty string, and that empty id is still queried.
        val toMbaUri = intent.getToMbaUri()
        val planId = (if (toMbaUri == null) intent?.getStringExtra(PARAM_PLAN_ID)
            else toMbaUri.getQueryParameter(PARAM_PLAN_ID)) ?: ""
        val crmKey = if (toMbaUri == null) intent?.getStringExtra(PARAM_PLAN_CRM_KEY)
            else toMbaUri.getQueryParameter(PARAM_PLAN_CRM_KEY)
        //带有crm key时上报线索并加微信
        if (!crmKey.isNullOrEmpty()) {
            // A null or empty key skips the clue report.
            presenter?.onReportClueAndAddWechat(crmKey)
        }
        // The result comes back through providePlanDetail.
        presenter?.queryMissionDetail(planId)
    }

    private fun setDetailData(data: PlanDetails) {
        simpleTitleBar.titleTextView.text = data.dxName
        btn_buy.text = if (data.joinFlag) getString(R.string.course_package_go_study) else getString(R.string.study_plan_join_plan)
        // The callback captures this detail's CRM key and URL, so a later reload replaces it.
        drag_view.dragViewCallback {
            presenter?.onConsult(data.wechatCrmKey, data.wechatUrl)
        }
    }

    private fun initTabView(imgContentList: ArrayList<String>, dxRole: String, isJoinPlan: Boolean) {
        val titleList = ArrayList<String>()
        titleList.add(getString(R.string.study_plan_introduce))
        titleList.add(getString(R.string.study_plan_task_index))

        val viewList = ArrayList<Fragment>()
        planIntroduceFragment = PlanIntroduceFragment.newInstance(imgContentList)
        viewList.add(planIntroduceFragment!!)
        // The provider works out the plan id from the intent in the same way loadData does,
        // instead of capturing a value. Its presenter is set to force a refresh.
        planChapterFragment = PlanChapterFragment(chapterPresenter = {
            val toMbaUri = intent.getToMbaUri()
            PlanDetailsChapterPresenter((if (toMbaUri == null) intent?.getStringExtra(PARAM_PLAN_ID)
                    else toMbaUri.getQueryParameter(PARAM_PLAN_ID)) ?: "", it).apply {
                isForceRefresh = true
            }
        })
        viewList.add(planChapterFragment!!)

        vp_indicator.setScrollBar(DrawableBar(this, R.drawable.shape_class_detail_tab_scroll_bar))
        vp_indicator.setOnTransitionListener(MBATabTextTransitionListener(resources.getColor(R.color.mba_prompt_text_color), resources.getColor(R.color.colorTextPrimary),
                resources.getDimension(R.dimen.textSizeMiddle), resources.getDimension(R.dimen.textSizeTitle), 0.5f, 0.7f, false, true))
        val indicatorViewPager = IndicatorViewPager(vp_indicator, viewPager)
        indicatorViewPager.setAdapter(SingleTextAdapter(this, viewList, titleList, supportFragmentManager))
        // The off-screen limit equals the page count (2), so both fragments are kept alive.
        indicatorViewPager.setPageOffscreenLimit(viewList.size)
        // Joined users open on index 1, the task index tab; everyone else opens on the
        // introduction.
        indicatorViewPager.setCurrentItem(if (isJoinPlan) 1 else 0, false)

    }

    override fun providePresenter(): PlanDetailPresenter = PlanDetailPresenter(this)

    companion object {
        // This key is used both as the extra name and as the URI query parameter name.
        private const val PARAM_PLAN_ID = "dx_role"
        const val PARAM_PLAN_CRM_KEY = "crm_Key"
        // Passes only the plan id, so pages started here never report a clue.
        fun start(context: Context, planId: String) {
            context.internalStartActivity(PlanDetailActivity::class.java,
                    Pair(PARAM_PLAN_ID, planId))
        }
    }

    override fun providePlanDetail(detail: PlanDetails) {
        setDetailData(detail)
        // The tabs are rebuilt on every delivery, including reloads triggered by event 107.
        initTabView(detail.imgContentList as ArrayList<String>, detail.dxRole, detail.joinFlag)
    }

    /**
     * The handler is configured through chained calls, with report last. joinPlanResult is null if
     * the presenter is missing.
     */
    override fun provideClueConsultData(crmClueBean: CrmClueBean, entranceId: String) {
        val handler = ClueReportWechatAddHandler(this)

        handler.defaultPlanDoc()
                .setDefaultPlanDoc(presenter?.getJoinPlanResult())
                .setCrmClue(crmClueBean)
                .setEntranceId(entranceId)
                .report()
    }

    /**
     * Returning true lets handelEvent receive BusEvent posts.
     */
    override fun useEventBus(): Boolean {
        return true
    }


    @Subscriber
    private fun handelEvent(event: BusEvent) {
        // 107 reruns all of loadData, which reports the clue again whenever a CRM key is present.
        // 99 refreshes only the chapter fragment.
        when (event.eventId) {
            BusEvent.EVENT_LOGIN_SUCCESS -> {
                loadData()
            }
            BusEvent.EVENT_REFRESH_CHAPTER -> {
                planChapterFragment?.refreshChapter()
                planChapterFragment?.needScrollPlaySection()
            }

        }
    }

}
