/*
 * Shows a week's weak-point study list in a RecyclerView. loadData picks the week start from the
 * router uri or the intent extra and asks the presenter for the list. Results arrive through
 * feebleList, which refills the adapter. Clicking a course either opens the video player through
 * paySuccess or hands the item to the presenter's payOrder. Bus events with ids 59 or 50 repeat
 * the same load.
 */
package com.elrelio.logic.module.question_v2.ui

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.getDp
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.common.ui.titlebar.CommonTitleBar
import com.elrelio.logic.R
import com.elrelio.logic.module.course.ui.LandVideoPlayerActivity
import com.elrelio.logic.module.question_v2.adapter.AIStudySituationImprovePlanAdapter
import com.elrelio.logic.module.question_v2.constracts.AIStudySituationImprovePlanPresenter
import com.elrelio.logic.module.question_v2.constracts.AIStudySituationImprovePlanView
import com.elrelio.logic.module.question_v2.model.QuesVideoEntity
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.Section
import com.misalix.router.getToMbaUri
import org.simple.eventbus.Subscriber
import kotlin.LazyThreadSafetyMode

/**
 * describe:薄弱学习列表
 */
class AIStudySituationImprovePlanActivity : BaseMvpActivity<AIStudySituationImprovePlanPresenter>(), AIStudySituationImprovePlanView {
    companion object {
        private const val WEEK_START = "weekStartStr"

        @JvmStatic
        fun start(context: Context, weekStartStr: String) {
            // The week start is stored under WEEK_START, the same key loadData and
            // subscribeRefresh read back when no router uri is present.
            context.internalStartActivity(AIStudySituationImprovePlanActivity::class.java, WEEK_START to weekStartStr)
        }
    }

    /**
     * Built on first use in initView. A course already bought opens the player directly. Any other
     * course goes to the presenter's payOrder.
     */
    private val adapter: AIStudySituationImprovePlanAdapter by lazy(LazyThreadSafetyMode.NONE) {
        AIStudySituationImprovePlanAdapter().apply {
            doOnCourseClick {
                if (it.isBuy) {
                    paySuccess(it)
                } else {
                    presenter?.payOrder(it)
                }
            }
        }
    }

    override fun providePresenter(): AIStudySituationImprovePlanPresenter = AIStudySituationImprovePlanPresenter(this)

    override fun provideViewRes(): Int = R.layout.activity_ai_study_situation_analysis

    override fun initView() {
        findViewById<CommonTitleBar>(R.id.title_bar).backView.click {
            finish()
        }
        findViewById<RecyclerView>(R.id.rv_improve_plan).run {
            layoutManager = LinearLayoutManager(this@AIStudySituationImprovePlanActivity)
            // The activity's adapter is qualified because inside run a bare `adapter` means the
            // RecyclerView's own property.
            adapter = this@AIStudySituationImprovePlanActivity.adapter.also {
                // The empty view appears when feebleList supplies an empty list. The footer hint
                // sits below the items.
                it.setEmptyView(
                    ComEmptyView.EmptyViewBuilder(this@AIStudySituationImprovePlanActivity)
                        .setIcon(R.drawable.ic_ai_class_plan_empty)
                        .setMsg("建议优先聚焦高频考点与基础综习。随着学习数据积累，Al 将精准定位你的提分潜力，并为你开启专属的个性化进阶方案。")
                        .setCenterInParentOffset((-60).getDp())
                        .build()
                )
                it.addFooterView(View.inflate(this@AIStudySituationImprovePlanActivity, R.layout.layout_ai_hint, null))
            }
        }
    }

    override fun loadData() {
        presenter?.run {
            // The router uri takes precedence over the intent extra when present
            val toMbaUri = intent.getToMbaUri()
            // Either branch may yield null, for example a uri without the weekStartStr parameter.
            // A null becomes "" for getFeebleList (the server then picks the current week).
            val keyWeekStart: String? =
                if (toMbaUri == null) intent?.getStringExtra(WEEK_START) else toMbaUri.getQueryParameter(WEEK_START)
            getFeebleList(keyWeekStart.orEmpty())
        }
    }

    override fun feebleList(feeble: List<MultiItemEntity>) {
        // setNewData replaces the old list, so each refresh shows only the latest result rather
        // than appending to it.
        adapter.setNewData(feeble)
    }

    /**
     * The adapter's click handler also calls this for bought items. A missing videoInfo or
     * videoRecord gives 0 for the lengths and false for isFinished.
     */
    override fun paySuccess(item: Section) {
        internalStartActivity(
            LandVideoPlayerActivity::class.java,
            "fileId" to item.videoInfo?.fileId,
            "ques_video_record" to QuesVideoEntity(
                courseId = item.courseId,
                chapterId = item.chapterId,
                sectionId = item.id,
                isFinish = item.videoRecord?.isFinish == true,
                sectionTimeLong = item.videoInfo?.timeLong ?: 0,
                jumpTime = item.videoRecord?.playTimeLong ?: 0,
            )
        )
    }

    @Subscriber
    fun subscribeRefresh(busEvent: BusEvent) {
        // All other event ids are ignored. These two repeat loadData's lookup so the reload uses
        // the same week start.
        if (busEvent.eventId == BusEvent.EVENT_EXAM_SUBMIT_SUCCESS
            || busEvent.eventId == BusEvent.EVENT_COURSE_RECORD_UPDATE
        ) {
            presenter?.run {
                val toMbaUri = intent.getToMbaUri()
                val keyWeekStart: String? =
                    if (toMbaUri == null) intent?.getStringExtra(WEEK_START) else toMbaUri.getQueryParameter(WEEK_START)
                getFeebleList(keyWeekStart.orEmpty())
            }
        }
    }

    /**
     * Turns on event-bus use for this activity, which lets subscribeRefresh receive BusEvent
     * posts.
     */
    override fun useEventBus(): Boolean = true
}
