/*
 * Displays a study lesson plan, either the default plan or a custom one, and lets the user edit it
 * through a dialog, as the view half of a presenter pairing. The activity only forwards clicks and
 * lifecycle hooks to LessonPlanPlanPresenter, which calls back the provide methods to fill the
 * header, tips, week strip and list. parseParam hands the intent to the presenter before loadData
 * asks it to fetch the plan. Choosing sections runs from the dialog through the presenter to
 * provideChoose, which opens ChooseLPSectionActivity; its result goes back to the presenter and
 * updates the open dialog.
 */
package com.elrelio.logic.module.study.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.android.material.appbar.AppBarLayout
import com.elneren.common.ext.color
import com.elneren.common.ext.fillIntentArguments
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.common.ui.titlebar.SimpleTitleBar
import com.elrelio.logic.R
import com.elrelio.logic.module.study.adapter.LessonPlanAdapter
import com.elrelio.logic.module.study.constracts.LessonPlanPlanPresenter
import com.elrelio.logic.module.study.constracts.LessonPlanPlanView
import com.elrelio.logic.module.study.dialog.UpdateLessonPlanDialog
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.ext.disableScroll
import com.elrelio.logic.sys.ext.enableScroll
import com.elrelio.logic.sys.widget.CornerTriangleTipsView
import com.elrelio.service_lib.api.bean.LessonPlanPreResp
import kotlin.LazyThreadSafetyMode
import kotlin.math.abs
import per.goweii.anylayer.ktx.doOnDismiss

class LessonPlanPlanActivity : BaseMvpActivity<LessonPlanPlanPresenter>(), LessonPlanPlanView {

    /**
     * Built on first use without locking, so every access must come from the same thread. Its two
     * callbacks route choosing and saving to the presenter, and every dismissal, saved or not,
     * tells the presenter to clear its section ids.
     */
    private val updatePlanDialog: UpdateLessonPlanDialog by lazy(LazyThreadSafetyMode.NONE) {
        UpdateLessonPlanDialog(this, { presenter?.jumpChoosePage() }, { presenter?.savePlanConfiguration(it) })
            .doOnDismiss { presenter?.clearSectionIds() }
    }

    /**
     * Stays null until onCreate registers it, and provideChoose silently does nothing while it is
     * null.
     */
    private var registerForActivityResult: ActivityResultLauncher<Intent>? = null

    private var lessonPlanAdapter: LessonPlanAdapter? = null

    /**
     * Creates the adapter on first read, attaches the empty view once, and caches it so later
     * reads return the same instance.
     */
    private val adapter get() = lessonPlanAdapter ?: LessonPlanAdapter().also {
        it.setEmptyView(ComEmptyView.EmptyViewBuilder(this).setCenterInParentOffset().setIcon(R.drawable.empty_normal).build())
        lessonPlanAdapter = it
    }

    override fun parseParam() {
        presenter?.parseIntent(intent)
    }

    override fun providePresenter() = LessonPlanPlanPresenter(this)

    override fun provideViewRes() = R.layout.activity_lesson_plan

    override fun useEventBus() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration has to happen here in onCreate, because the activity result API rejects
        // launchers registered after the activity has started.
        registerForActivityResult = this.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            if (Activity.RESULT_OK == activityResult.resultCode) {
                // Only a RESULT_OK result that carries data is handled, and any other result
                // leaves the presenter and dialog untouched.
                activityResult.data?.let {
                    val ids = it.getIntegerArrayListExtra("ids")
                    val time = it.getStringExtra("time")
                    // The ids reach the presenter even when they are null.
                    presenter?.checkSectionIds(ids)
                    if (ids != null && time != null)
                        // The dialog is refreshed only when both extras exist, and it uses the id
                        // count, so three returned ids and a time give refreshStudyInfo(3, time).
                        updatePlanDialog.refreshStudyInfo(ids.size, time)
                }
            }
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.btn_custom).click { presenter?.jumpCustomPage() }
        findViewById<TextView>(R.id.btn_save_or_join).click { presenter?.joinLesson() }
        // The week strip and both section rows all ask the presenter for the same dialog, and the
        // presenter answers through provideDialogData.
        findViewById<LessonPlanWeekView>(R.id.lesson_plan_week).click { presenter?.requestDisplayDialog() }
        findViewById<LinearLayout>(R.id.layout_section_count).click { presenter?.requestDisplayDialog() }
        findViewById<LinearLayout>(R.id.layout_select_section).click { presenter?.requestDisplayDialog() }

        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        findViewById<AppBarLayout>(R.id.apl_course_plan).addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            onAppBarOffsetChanged(appBarLayout, verticalOffset)
        }
    }

    // Fades the header background out as the app bar collapses.
    private fun onAppBarOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val image = findViewById<ImageView>(R.id.iv_lesson_plan_bg)
        // Skips the update once the offset reaches the image height, which leaves the last alpha
        // in place.
        if (image.measuredHeight - abs(verticalOffset) > 0) {
            // The offset is divided by the image height minus the title bar height. For an image
            // of 600 and a bar of 150, an offset of 225 gives 0.5 and alpha 0.5, and an offset of
            // 450 or more gives 0.
            val percent = abs(verticalOffset) / (findViewById<SimpleTitleBar>(R.id.title_bar).let { image.measuredHeight - it.measuredHeight }.toFloat())
            image.alpha = if (percent < 1) 1 - percent else 0f
        }
    }

    override fun loadData() {
        presenter?.fetchLessonPlan()
    }

    override fun provideListData(list: List<MultiItemEntity>) {
        adapter.setNewData(list)
        // Scrolling of the app bar is turned off while the list is empty and turned back on once
        // items arrive.
        if (list.isEmpty()) findViewById<AppBarLayout>(R.id.apl_course_plan).disableScroll()
        if (list.isNotEmpty()) findViewById<AppBarLayout>(R.id.apl_course_plan).enableScroll()
    }

    override fun provideDefaultPlan(isJoin: Boolean, enabled: Boolean) {
        findViewById<SimpleTitleBar>(R.id.title_bar).titleTextView.text = getString(R.string.default_plan_page_title)
        // The default plan hides both section rows and offers the custom button instead.
        findViewById<LinearLayout>(R.id.layout_section_count).gone()
        findViewById<LinearLayout>(R.id.layout_select_section).gone()
        findViewById<TextView>(R.id.btn_custom).visible()
        findViewById<TextView>(R.id.btn_save_or_join).isEnabled = enabled
    }


    override fun provideCustomPlan(isJoin: Boolean, enabled: Boolean, everydayStudyCount: Int) {
        findViewById<SimpleTitleBar>(R.id.title_bar).titleTextView.text = getString(R.string.custom_plan_page_title)
        findViewById<LinearLayout>(R.id.layout_section_count).visible()
        findViewById<TextView>(R.id.tv_section_count).text = everydayStudyCount.toString()
        // The section picker row is shown only while the plan has not been joined.
        findViewById<LinearLayout>(R.id.layout_select_section).visible(!isJoin)
        findViewById<TextView>(R.id.btn_custom).gone()
        findViewById<TextView>(R.id.btn_save_or_join).isEnabled = enabled
    }

    override fun providePlanInfo(planName: String, planDescription: String) {
        findViewById<TextView>(R.id.tv_plan_name).text = planName
        findViewById<TextView>(R.id.tv_description).text = planDescription
    }

    override fun provideStudyWeek(studyWeeks: List<Int>) {
        findViewById<LessonPlanWeekView>(R.id.lesson_plan_week).setStudyWeek(studyWeeks, false)
    }

    override fun providePlanTips(isCustom: Boolean, hasTask: Boolean, day: String, minutes: String, date: String) {
        if (hasTask) {
            // With tasks, the tips line depends on the plan type, and the disposition line puts
            // the day, minutes and date, each in the theme color, between four fixed strings.
            if (isCustom) findViewById<TextView>(R.id.tv_plan_tips).text = getString(R.string.custom_plan_tips)
            if (!isCustom) findViewById<TextView>(R.id.tv_plan_tips).text = getString(R.string.default_plan_tips)
            findViewById<TextView>(R.id.tv_plan_disposition).text = SpanUtils()
                .append(getString(R.string.plan_disposition_1)).append(day)
                .setForegroundColor(this@LessonPlanPlanActivity.color(R.color.mba_theme_normal_color))
                .append(getString(R.string.plan_disposition_2)).append(minutes)
                .setForegroundColor(this@LessonPlanPlanActivity.color(R.color.mba_theme_normal_color))
                .append(getString(R.string.plan_disposition_3)).append(date)
                .setForegroundColor(this@LessonPlanPlanActivity.color(R.color.mba_theme_normal_color))
                .append(getString(R.string.plan_disposition_4)).create()
        }
        // Without tasks, only the empty tips text is set and the disposition line is hidden.
        if (!hasTask) findViewById<TextView>(R.id.tv_plan_tips).text = getString(R.string.plan_empty_tips)
        findViewById<TextView>(R.id.tv_plan_disposition).visible(hasTask)
        // The tips view is laid out again because its text may have changed length.
        findViewById<CornerTriangleTipsView>(R.id.tips_view).requestLayout()
    }

    override fun provideDialogData(resp: LessonPlanPreResp) {
        // The response is applied to the dialog again before each show.
        updatePlanDialog.setDefaultPlan(resp).show()
    }

    override fun provideChoose(courseId: Int) {
        registerForActivityResult?.let { launcher ->
            val intent = Intent(this, ChooseLPSectionActivity::class.java)
            // The course id is passed as a Long.
            fillIntentArguments(intent, arrayOf("courseId" to courseId.toLong()))
            launcher.launch(intent)
        }
    }
}
