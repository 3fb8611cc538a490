/*
 * Hosts three tabs of plan list fragments and turns card clicks from those fragments into
 * presenter calls and dialogs. loadData fills the fragment list that initTabView hands to the tab
 * adapter, so tab positions 0 to 2 map to PlanListFragment types 1 to 3. Presenter results come
 * back through the MorePlanListView callbacks, which show or close the feedback and change-time
 * dialogs, report a clue, or ask fragments to refetch. Bus events and those callbacks both lead to
 * needRefreshList, which refetches either every tab or only the visible one.
 */
package com.elrelio.logic.module.study.ui

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.color
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.toast
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.common.ui.dialog.MessageDialogActionCallback
import com.elrelio.logic.R
import com.elrelio.logic.module.study.PlanCardEntity
import com.elrelio.logic.module.study.PlanCardTagEntity
import com.elrelio.logic.module.study.PlanCardTipsEntity
import com.elrelio.logic.module.study.constracts.MorePlanListPresenter
import com.elrelio.logic.module.study.constracts.MorePlanListView
import com.elrelio.logic.module.study.dialog.ChangePlanTimeCalendarBottomDialog
import com.elrelio.logic.module.study.dialog.PlanFeedbackDialog
import com.elrelio.logic.sys.ClueReportWechatAddHandler
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.logic.sys.widget.adapter.SingleTextAdapter
import com.elrelio.service_lib.api.bean.CrmClueBean
import com.elrelio.service_lib.api.bean.JoinPlanResult
import com.elrelio.service_lib.api.bean.PlanFeedbackReasonBean
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.slidebar.DrawableBar
import kotlinx.android.synthetic.main.activity_more_plan_list.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.simple.eventbus.Subscriber
import per.goweii.anylayer.Layer

class MorePlanListActivity : BaseMvpActivity<MorePlanListPresenter>(), MorePlanListView {

    /**
     * Set to the wall-clock millis each time the change-time dialog starts showing; it stays null
     * until the first show.
     */
    private var changeTimeDialogShow: Long? = null
    /**
     * Built on first use without synchronization, so it must be touched from the main thread. A
     * picked day is forwarded with the plan role to the presenter's changePlanTime.
     */
    private val changeTimeDialog by lazy(LazyThreadSafetyMode.NONE) {
        ChangePlanTimeCalendarBottomDialog(this).apply {
            onShowListener(object : Layer.OnShowListener {
                override fun onShowing(layer: Layer) {
                    changeTimeDialogShow = System.currentTimeMillis()
                }

                override fun onShown(layer: Layer) {

                }

            })
        }.clickDayListener { dxRole, s ->
            presenter?.changePlanTime(dxRole, s)
        }
    }
    /**
     * Created once and reused, so each showPlanFeedbackDialog call refills the same instance with
     * new reasons.
     */
    private val feedbackDialog by lazy(LazyThreadSafetyMode.NONE) {
        PlanFeedbackDialog(this)
    }

    /**
     * The same list instance is given to the tab adapter in initTabView and filled in loadData.
     * Every entry is a PlanListFragment, which needRefreshList relies on when it casts.
     */
    private val fragments = ArrayList<Fragment>()

    override fun provideViewRes(): Int = R.layout.activity_more_plan_list

    override fun useEventBus(): Boolean = true

    override fun providePresenter(): MorePlanListPresenter = MorePlanListPresenter(this)

    override fun initView() {
        initTabView()
    }

    override fun loadData() {
        // The order matters: types 1, 2 and 3 line up with the three tab titles added in
        // initTabView, in the same order.
        fragments.add(PlanListFragment.newInstance(1))
        fragments.add(PlanListFragment.newInstance(2))
        fragments.add(PlanListFragment.newInstance(3))
    }

    //region 卡片Item事件和点击事件
    fun onCardChildViewChick(view: View, itemEntity: MultiItemEntity) {
        // Dispatches on the clicked child view id, and any id not listed here is ignored.
        when (view.id) {
            R.id.btn_join_plan -> handleStudyPlanJoin(itemEntity)
            R.id.btn_adjust -> handleStudyPlanAdjust(itemEntity)
            R.id.fl_quit -> handleStudyPlanQuit(itemEntity)
            R.id.tv_white_remaining_time -> handleUpdateStudySurplusTime(itemEntity)
            R.id.iv_change -> internalStartActivity(
                this@MorePlanListActivity,
                StudyProgramActivity::class.java
            )
            else -> {}
        }
    }

    fun onCardViewChick(itemEntity: Any) {
        // Only a plan card that is both a study plan and editable opens its detail page. Tip cards
        // request the overall feedback reasons, but only after the login check passes.
        if (itemEntity is PlanCardEntity) {
            if (itemEntity.isStudyPlan && itemEntity.editable) {
                PlanDetailActivity.start(this, itemEntity.dxPlanId)
            }
        } else if (itemEntity is PlanCardTipsEntity) {
            checkLoginEV("整体计划反馈") {
                presenter?.planReason(0)
            }
        }
    }
    //endregion

    private fun showQuitPlanDialog(
        dxRole: String,
        dxName: String,
        id: Int,
        isServerTime: Boolean
    ) {
        serverTime()
        MessageDialog(this)
            .setMsg(getString(R.string.study_plan_quit_after_clear_task_records))
            .setConformText(getString(R.string.com_conform))
            .setCancelText(getString(R.string.com_cancel))
            .setActionCallback(object : MessageDialogActionCallback {
                override fun onConform(dialog: MessageDialog) {
                    // isServerTime is true only when the card's stateType equals 1 (see
                    // handleStudyPlanQuit). The dialog closes even when presenter is null.
                    presenter?.quitPlan(dxRole, isServerTime)
                    dialog.dismiss()
                }

                override fun onCancel(dialog: MessageDialog) {
                    dialog.dismiss()
                }
            })
            .show()
    }

    /**
     * 退出课程计划
     */
    private fun showQuitLessonPlanDialog(courseId: Long, courseTitle: String) {
        MessageDialog(this)
            .setMsg(getString(R.string.is_affirm_remove_plan))
            .setConformText(getString(R.string.com_conform))
            .setCancelText(getString(R.string.com_cancel))
            .setActionCallback(object : MessageDialogActionCallback {
                override fun onConform(dialog: MessageDialog) {
                    // Lesson plans are removed by course id alone; courseTitle is not sent to the
                    // presenter.
                    presenter?.quitLesson(courseId)
                    dialog.dismiss()
                }

                override fun onCancel(dialog: MessageDialog) {
                    dialog.dismiss()
                }
            })
            .show()
    }

    /**
     * 事件接收器
     */
    @Subscriber
    private fun handleEvent(event: BusEvent) {
        // This receives events because useEventBus returns true. Id 128 refetches the visible tab
        // after a 1500 ms delay inside lifecycleScope, so the refetch is cancelled if the activity
        // is destroyed first. Ids 107, 116 and 117 refetch all tabs, 119 and 141 refetch only the
        // visible one, and any other id does nothing.
        if (event.eventId == BusEvent.EVENT_CHANGE_STUDY_PROGRAM) {
            lifecycleScope.launch {
                delay(1500)
                needRefreshList(false)
            }
        } else if (event.eventId == BusEvent.EVENT_LOGIN_SUCCESS) {
            needRefreshList(true)
        } else if (event.eventId == BusEvent.EVENT_PLAN_SORT) {
            needRefreshList(false)
        } else if (event.eventId == BusEvent.EVENT_PLAN_JOIN_SUCCESS || event.eventId == BusEvent.EVENT_PLAN_QUIT_SUCCESS) {
            needRefreshList(true)
        } else if (event.eventId == BusEvent.EVENT_LESSON_PLAN_QUIT) {
            needRefreshList(false)
        }
    }

    /**
     * Called with the reasons loaded by planReason. The submit callback passes title, key and
     * suggestion straight to commitPlanFeedback, and commitFeedbackSuccess later closes this same
     * dialog.
     */
    override fun showPlanFeedbackDialog(data: List<PlanFeedbackReasonBean>, role: String) {
        feedbackDialog.setData(data, role).commitClick { title, key, suggest ->
            presenter?.commitPlanFeedback(title, key, suggest)
        }.show()
    }

    override fun commitFeedbackSuccess() {
        feedbackDialog.dismiss()
        toast(R.string.com_submit_success)
    }

    override fun provideClueConsultData(
        crmClueBean: CrmClueBean,
        entranceId: String, joinPlanResult: JoinPlanResult?,
    ) {
        // Builds a clue report from the join result, the CRM clue and the entrance id, then sends
        // it with report().
        ClueReportWechatAddHandler(this)
            .setDefaultPlanDoc(joinPlanResult)
            .defaultPlanDoc()
            .setCrmClue(crmClueBean)
            .setEntranceId(entranceId)
            .report()
    }

    override fun needRefreshList(isRefreshAll: Boolean) {
        val currentIndex = vp_indicator.currentItem
        // Does nothing when fragments is empty or the pager index lies outside the list, for
        // example before loadData has run. With three tabs, only indices 0 to 2 pass this check.
        if (fragments.isNotEmpty() && currentIndex >= 0 && currentIndex < fragments.size) {
            // The two branches are exclusive. When isRefreshAll is true every tab refetches; when
            // it is false only the fragment at the pager's current index refetches.
            if (isRefreshAll) {
                fragments.forEach {
                    (it as PlanListFragment).fetchMissionList()
                }
            }
            if (!isRefreshAll) {
                (fragments[vp_indicator.currentItem] as PlanListFragment).fetchMissionList()
            }
        }
    }

    private fun initTabView() {
        val tabTitleArray = ArrayList<String>()
        tabTitleArray.add(getString(R.string.study_plan_joined))
        tabTitleArray.add(getString(R.string.study_plan_not_join))
        tabTitleArray.add(getString(R.string.study_plan_complete))
        // Title order must match fragment order in loadData, because the adapter receives both
        // lists side by side.
        vp_indicator.setSplitAuto(true)
        vp_indicator.scrollBar =
            DrawableBar(this@MorePlanListActivity, R.drawable.shape_class_detail_tab_scroll_bar)
        vp_indicator.setOnTransitionListener(
            MBATabTextTransitionListener(
                color(this@MorePlanListActivity, R.color.mba_three_text_color),
                color(this@MorePlanListActivity, R.color.mba_primary_text_color),
                resources.getDimension(R.dimen.textSizeBig),
                resources.getDimension(R.dimen.textSizeBig), 0.5f, 0.7f, false, true
            )
        )
        // Binds the tab indicator to the view pager so that switching tabs and swiping pages stay
        // in step.
        val indicatorViewPager = IndicatorViewPager(vp_indicator, viewpager)
        indicatorViewPager.adapter =
            SingleTextAdapter(this,
                fragments,
                tabTitleArray,
                supportFragmentManager
            )
    }

    /**
     * 加入计划点击
     */
    private fun handleStudyPlanJoin(bean: MultiItemEntity) {
        if (bean is PlanCardEntity) {
            // Cards without a dxOrStudyBean are skipped silently. The join request runs only after
            // the login check passes.
            val dxOrStudyBean = bean.dxOrStudyBean ?: return
            checkLoginEV("计划报名") {
                presenter?.joinPlan(dxOrStudyBean.dxRole, dxOrStudyBean)
            }
        }
    }

    /**
     * 退出计划点击
     */
    private fun handleStudyPlanQuit(bean: MultiItemEntity) {
        if (bean is PlanCardEntity) {
            // Lesson plans are quit by course id through their lessonBean. All other plans are
            // quit by role, and stateType 1 is mapped to the isServerTime flag.
            val isLessonPlan = bean.isLessonPlan
            if (isLessonPlan) {
                bean.lessonBean?.let {
                    showQuitLessonPlanDialog(it.courseId, it.courseTitle)
                }
            }
            if (!isLessonPlan) {
                val dxOrStudyBean = bean.dxOrStudyBean ?: return
                showQuitPlanDialog(
                    dxOrStudyBean.dxRole,
                    dxOrStudyBean.dxName,
                    dxOrStudyBean.id,
                    bean.stateType == 1
                )
            }
        }
    }

    /**
     * 修改剩余天数
     */
    private fun handleUpdateStudySurplusTime(bean: MultiItemEntity) {
        if (bean is PlanCardEntity) {
            val isLessonPlan = bean.isLessonPlan
            if (isLessonPlan) {
                // An expired lesson plan shows a toast and stops here. Otherwise the plan's
                // relaUrl is opened through the router.
                if (bean.isOvertime) {//已过期，需要重新加入计划
                    toast(R.string.plan_expired_please_again_join)
                    return
                }
                bean.lessonBean?.let {
                    MbaRouter.routerWithUrl(it.relaUrl)
                }
            }
            if (!isLessonPlan) {
                val dxOrStudyBean = bean.dxOrStudyBean ?: return
                // Remaining days are the total minus the finished days. For example, taskDayNumAll
                // 30 and taskDayNumFinish 12 give 18, which is passed to the dialog together with
                // the plan role.
                changeTimeDialog.haveDay(dxOrStudyBean.taskDayNumAll - dxOrStudyBean.taskDayNumFinish)
                    .dxRole(dxOrStudyBean.dxRole)
                    .show()
            }
        }
    }

    /**
     * 调整计划点击
     */
    private fun handleStudyPlanAdjust(bean: MultiItemEntity) {
        // Only tag cards respond, and their planType is passed as the tab_type extra.
        if (bean is PlanCardTagEntity) {
            internalStartActivity(
                this, PlanAdjustActivity::class.java,
                "tab_type" to bean.planType
            )
        }
    }

    /**
     * View callback after a time change succeeds: it closes the lazily built dialog and shows a
     * success toast.
     */
    override fun dismissChangeTimeDialog() {
        changeTimeDialog.dismiss()
        toast(R.string.com_adjust_success)
    }

    override fun finish() {
        super.finish()
        fragments.clear()
        // After super.finish the fragment list is emptied. Bus event 120 is posted only when the
        // presenter's sendChangeTimeNotification flag is true.
        if (presenter?.sendChangeTimeNotification == true) {
            postEvent(BusEvent(BusEvent.EVENT_PLAN_CHANGE_TIME))
        }
    }

}
