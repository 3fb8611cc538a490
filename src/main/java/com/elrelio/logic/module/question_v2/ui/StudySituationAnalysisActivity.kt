/*
 * Renders a study-analysis screen: estimated scores with a target-school card, an AI stage report
 * built around a radar chart, and one SubjectSpecialScoreFragment per subject tab under a
 * collapsing app bar. SSAActivityPresenter fetches the data and calls back into the provide*,
 * show* and bindClick methods, which only update views. Bus events trigger delayed re-fetches.
 * Some state carries across calls: defaultTabIndex is read by initViewPager, so parseParam must
 * run before initView. isExpand drives the fold animation. The "old"/"new" tags on the total-score
 * TextViews decide which view slides out on the next score update.
 */
package com.elrelio.logic.module.question_v2.ui

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.doOnLayout
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.AppBarLayout
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.drawable
import com.elneren.common.ext.drawableEnd
import com.elneren.common.ext.getFit
import com.elneren.common.ext.getFitFloat
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.ifNullOrEmpty
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.orZero
import com.elneren.common.ext.visible
import com.elneren.common.util.SPUtils
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadImageIcon
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.res.constant.SPKeys
import com.elrelio.common.ui.AppBarStateChangeListener
import com.elrelio.logic.R
import com.elrelio.logic.module.course.ui.LandVideoPlayerActivity
import com.elrelio.logic.module.question_v2.constracts.SSAActivityPresenter
import com.elrelio.logic.module.question_v2.constracts.SSAActivityView
import com.elrelio.logic.module.question_v2.dialog.SSAAIDoctorDialog
import com.elrelio.logic.module.question_v2.dialog.SSAGuideDialog
import com.elrelio.logic.module.question_v2.model.QuesVideoEntity
import com.elrelio.logic.module.question_v2.utils.ESEntity
import com.elrelio.logic.module.question_v2.utils.EstimateScore
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.utils.FirstGuide
import com.elrelio.logic.sys.utils.playProgress
import com.elrelio.logic.sys.widget.AbilityRadarView
import com.elrelio.logic.sys.widget.RadarAbilityItem
import com.elrelio.service_lib.api.bean.AIDXStudy
import com.elrelio.service_lib.api.bean.SSADiagnoseSpecial
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.StagePowerVo
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.slidebar.DrawableBar
import com.misalix.router.toMbaUri
import com.misalix.router.toSafeInt
import kotlinx.android.synthetic.main.activity_knowledge_study_score.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.simple.eventbus.Subscriber
import per.goweii.anylayer.ktx.doOnDismiss
import kotlin.properties.Delegates

/**
 * 学情分析页面
 */
@ViewSourceAnnotation(name = "学情分析")
class StudySituationAnalysisActivity :
    BaseMvpActivity<SSAActivityPresenter>(), SSAActivityView, EstimateScore {

    /**
     * Zero-based tab position to open on. It starts at 0 and is set by parseParam.
     */
    private var defaultTabIndex = 0

    override fun providePresenter(): SSAActivityPresenter {
        return SSAActivityPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_knowledge_study_score
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun parseParam() {
        // 支持页面跳转，进入直接落在指定Tab页面
        val uri = intent.toMbaUri
        // A router Uri takes precedence over the plain extra. A missing or unparsable value falls
        // through the elvis to 0. For example, "?selectedTab=2" opens the third tab, subject id 3.
        defaultTabIndex = if (uri == null) {
            intent?.getIntExtra("selectedTab", 0)
        } else {
            uri.getQueryParameter("selectedTab")?.toSafeInt()
        } ?: 0
    }

    override fun initView() {
        iv_left_icon.click {
            finish()
        }
        iv_ai_week_doctor.click {
            // AI周学情页面
            internalStartActivity<AIStudyWeekReportActivity>()
        }
        btn_order_sort.click {
            curTabSortList()
        }
        school_layout.click {
            presenter?.jumpTargetPage()
        }
        // The two nested posts wait until title_bar has been measured. Only then is the collapsing
        // layout's minimum height set to the title bar height, so the collapsed app bar stops
        // exactly under the title bar instead of scrolling it away.
        title_bar.post {
            ctl_ssa.post {
                ctl_ssa.minimumHeight = title_bar.measuredHeight
            }
        }
        // Each tap flips isExpand, and its observer runs the fade and arrow-rotation animation.
        ll_content.findViewById<LinearLayout>(R.id.ll_collapse_expand).click {
            isExpand = !isExpand
        }
        apl_ssa_content.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State) {
                // The divider under the top bar shows only when the app bar is fully collapsed.
                line_top_bar_division.visibility =
                    if (state == State.COLLAPSED) View.VISIBLE else View.GONE
            }

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                super.onOffsetChanged(appBarLayout, verticalOffset)
                val totalScrollRange = appBarLayout.totalScrollRange
                // The fraction reaches 1 once the bar has scrolled totalScrollRange minus the
                // title bar's minimum height. For example, offset -150, range 400 and minimum
                // height 100 give 150/300 = 0.5, so the title is half opaque and the bar colour is
                // halfway between translucent and white.
                var fraction =
                    Math.abs(verticalOffset) / (totalScrollRange - title_bar.minimumHeight).toFloat()
                tv_title.alpha = fraction
                val color = argbEvaluator.evaluate(
                    fraction,
                    color(R.color.colorTranslucent),
                    color(R.color.colorWhite)
                )
                title_bar.setBackgroundColor(color as Int)
            }
        })
        initViewPager()
    }

    override fun loadData() {
        // On first use, the guide dialog is shown and the AI diagnosis fetch is deferred until the
        // user taps next. Backing out of the guide closes the screen. Page data is fetched in both
        // cases, in parallel with the guide.
        if (FirstGuide.SSAGuideV2.isFirstUse()) {
            SSAGuideDialog(this).apply {
                onNexStepCallBack = {
                    presenter?.fetchAiDiagnoseSpecial()
                }
                onBackGuideCallBack = {
                    finish()
                }
            }.show()
        } else {
            presenter?.fetchAiDiagnoseSpecial()
        }
        presenter?.fetchPageData(false)
    }

    /**
     * Created once on first use and reused, so showDoctorDialog can check isShown and update the
     * open dialog in place. Choosing a course hands the item to the presenter's splitJumpPath and
     * closes this screen. Every dismissal is reported to the presenter.
     */
    private val aiDoctorDialog by lazy(LazyThreadSafetyMode.NONE) {
        SSAAIDoctorDialog(this).apply {
            onGoToCourseCallBack = {
                presenter?.splitJumpPath(it)
                finish()
            }
        }.doOnDismiss {
            presenter?.onDialogRemove()
        }
    }

    @Subscriber
    private fun handleEvent(event: BusEvent) {
        // For these event ids, the page data is re-fetched after a 5 second wait. The wait runs in
        // lifecycleScope, so it is dropped if the activity is destroyed first. The fetch itself is
        // switched back to the main thread.
        if (event.eventId == BusEvent.EVENT_EXAM_SUBMIT_SUCCESS
            || event.eventId == BusEvent.EVENT_GENERATED_AI_PLAN
            || event.eventId == BusEvent.EVENT_SET_USER_TARGET_SCHOOL
            || event.eventId == BusEvent.EVENT_SCHOOL_SELECTED
            || event.eventId == BusEvent.EVENT_COURSE_RECORD_UPDATE
        ) {
            lifecycleScope.launch(Dispatchers.IO) {
                delay(5000)
                withContext(Dispatchers.Main) { presenter?.fetchPageData(false) }
            }
        }
        // Event 59 re-requests the AI diagnosis only while the presenter's isShowDoctored is
        // false. Event 50 requests it unconditionally.
        if (event.eventId == BusEvent.EVENT_EXAM_SUBMIT_SUCCESS) {
            presenter?.apply {
                if (!isShowDoctored) fetchAiDiagnoseSpecial()
            }
        } else if (event.eventId == BusEvent.EVENT_COURSE_RECORD_UPDATE) {
            presenter?.apply { fetchAiDiagnoseSpecial() }
        }
    }

    override fun provideLastUpdate(lastTime: String?) {
        // A null or empty time shows "--" in the formatted string.
        tv_study_data_update_last_time.text =
            String.format(getString(R.string.study_time_last), if (lastTime.isNullOrEmpty()) "--" else lastTime)
    }

    /**
     * Expects at least three entries, and fewer throws IndexOutOfBoundsException. Entry 0 drives
     * only tv_score_undulate. Entries 1 and 2 drive the tv_estimate_gz and English value/undulate
     * pairs.
     */
    override fun provideEstimateScore(
        predictScore: List<ESEntity>,
        schoolInfo: HashMap<String, out Any?>
    ) {
        predictScore[0].show(tv_score_undulate)
        tv_estimate_gz_score_value.set(predictScore[1]).show(tv_gz_score_undulate)
        tv_estimate_english_score_value.set(predictScore[2]).show(tv_english_score_undulate)
        school_layout.visible()
        // The "icon" value may be a drawable resource id or a URL string. Any other type leaves
        // the icon untouched. A missing "desc" shows the set-target-school prompt.
        schoolInfo["icon"]?.let {
            // 本地资源或网络地址
            when (it) {
                is Int -> {
                    iv_icon.setImageResource(it)
                }

                is String -> {
                    iv_icon.loadImageIcon(it)
                }

                else -> Unit
            }
        }
        tv_description.text = schoolInfo["desc"]?.toString() ?: "点击设置目标院校"
    }


    // 阶段报告处理，界面包括：
    // 1.当前进度 + 阶段达标 + 当前阶段 + 目标进度 + 目标达标 + AI分析文案
    // 2.雷达图， 当雷达图点击之后底下的部分跟着变
    override fun provideAIInfo(aidxStudy: AIDXStudy?, genFlag: Int) {
        // A null report hides the AI section and shows bottom_position_1 instead. The tab strip
        // then takes the rounded white shape so it reads as the top of the card. Otherwise it gets
        // a plain white background.
        ll_ai.visibility = if (aidxStudy == null) View.GONE else View.VISIBLE
        bottom_position_1.visibility = if (aidxStudy == null) View.VISIBLE else View.GONE
        tab_layout.background =
            drawable(if (aidxStudy == null) R.drawable.shape_top_round_20_color_white else R.color.white)
        // The generation flag is checked before the data. Loading, error and not-generated states
        // win even when aidxStudy is non-null. The content is rendered only for any other flag
        // with a non-null report.
        if (genFlag == AIDXStudy.GEN_LOADING) {
            showLoading()
        } else if (genFlag == AIDXStudy.GEN_ERROR || genFlag == AIDXStudy.NET_WORK_ERROR) {
            showError(genFlag)
        } else if (genFlag == AIDXStudy.NOT_GEN) {
            showEmpty(aidxStudy?.routerUrl)
        } else if (aidxStudy != null) {
            fl_loading.visibility = View.GONE
            fl_generate.visibility = View.GONE
            ll_content.visibility = View.VISIBLE
            // 设置雷达图属性
            val list = aidxStudy.powerList?.map {
                // Each axis is capped at 10000 against a maximum of 10000f. For example, a current
                // degree of 12000 draws as a full axis.
                RadarAbilityItem(
                    it?.powerTitle.orEmpty(),
                    it?.studyDegreeCur.orZero().coerceAtMost(10000).toFloat(),
                    it?.studyDegreeAim.orZero().coerceAtMost(10000).toFloat(),
                    10000f
                )
            }.orEmpty()
            ll_content.visibility = View.VISIBLE
            ll_content.findViewById<AbilityRadarView>(R.id.radar_view).apply {
                setData(list)
                // 选中事件
                setOnItemSelectedListener { position, _ ->
                    fetchKnowSpecialDetail(aidxStudy.powerList?.getOrNull(position))
                }
            }
            // 设置当前默认值
            fetchKnowSpecialDetail(aidxStudy.powerList?.getOrNull(0))
            // 设置当前进度
            lottie_progress.setAnimation(
                if (aidxStudy.scoreCur >= aidxStudy.scoreReach) R.raw.ic_study_situation_purple else R.raw.ic_study_situation_red
            )
            // The progress animation plays to scoreCur/scoreAim over 1000 ms, e.g. 4000/8000 fills
            // half. The purple animation is used when the current score meets the stage target,
            // the red one otherwise.
            lottie_progress
                .playProgress((aidxStudy.scoreCur.toFloat() / aidxStudy.scoreAim), 1000)
            ll_content.apply {
                findViewById<TextView>(R.id.tv_score_reach).text =
                    buildScoreSpan("阶段达标 ", aidxStudy.scoreReach / 100)
                findViewById<TextView>(R.id.tv_score_aim).text =
                    buildScoreSpan("目标分数 ", aidxStudy.scoreAim / 100)
                val flScoreView = findViewById<FrameLayout>(R.id.fl_score)
                // Waits for both the score bar and the reach label to be laid out, because the
                // placement below needs their real widths and the aim label's left edge.
                flScoreView.doOnLayout {
                    val tvScoreReachView = findViewById<TextView>(R.id.tv_score_reach)
                    tvScoreReachView.doOnLayout {
                        val flWidth = flScoreView.width
                        val reachWidth = tvScoreReachView.width
                        val tvScoreAimView = findViewById<TextView>(R.id.tv_score_aim)
                        // The marker sits at reach/aim of the bar width. The label is centred on
                        // it but pushed left so it stays 8dp clear of the aim label, and it never
                        // goes below 0. Example: width 300, 6000/8000 puts the marker at 225. With
                        // an 80px label, centring gives 185. An aim label at 220 (with 8dp = 24px)
                        // caps it at 116, so the label sits at 116.
                        val scaleX = (aidxStudy.scoreReach.toFloat() / aidxStudy.scoreAim).coerceIn(
                            0f,
                            1f
                        ) * flWidth
                        val maxScaleX = scaleX - reachWidth / 2.0f
                        val minScaleX = ((tvScoreAimView.left - reachWidth) - 8f.dp).toFloat()
                        findViewById<ImageView>(R.id.iv_score_reach).translationX = scaleX
                        tvScoreReachView.translationX =
                            maxOf(minOf(maxScaleX, minScaleX), 0f)
                    }
                }
                findViewById<TextView>(R.id.tv_score).apply {
                    text =
                        when {
                            // The gap is shown in whole points. For example, current 7000 against
                            // reach 6500 reads as 5 points over the target, in green. A shortfall
                            // reads in red, and equality shows the stage as reached.
                            aidxStudy.scoreCur > aidxStudy.scoreReach -> {
                                SpanUtils()
                                    .append("超过${aidxStudy.stageCurName}达标 ")
                                    .append("${(aidxStudy.scoreCur - aidxStudy.scoreReach) / 100}分")
                                    .setForegroundColor(Color.parseColor("#FF36C33A"))
                                    .create()
                            }

                            aidxStudy.scoreCur < aidxStudy.scoreReach -> {
                                SpanUtils()
                                    .append("距${aidxStudy.stageCurName}达标差 ")
                                    .append("${(aidxStudy.scoreReach - aidxStudy.scoreCur) / 100}分")
                                    .setForegroundColor(Color.parseColor("#FFF74F4F"))
                                    .create()
                            }

                            else -> {
                                "${aidxStudy.stageCurName}阶段已达标"
                            }
                        }
                }
            }
        }
    }

    /**
     * Appends the score after the label and colours it with the primary text colour.
     */
    private fun buildScoreSpan(label: String, score: Int): SpannableStringBuilder {
        return SpanUtils()
            .append(label)
            .append(score.toString())
            .setForegroundColor(color(R.color.mba_primary_text_color))
            .create()
    }


    /**
     * Only one of the loading, generate and content panels is visible at a time; the show* methods
     * and the data branch of provideAIInfo each set all three.
     */
    fun showLoading() {
        fl_loading.visibility = View.VISIBLE
        fl_generate.visibility = View.GONE
        ll_content.visibility = View.GONE
    }

    override fun showError(genFlag: Int) {
        fl_loading.visibility = View.GONE
        fl_generate.visibility = View.VISIBLE
        ll_content.visibility = View.GONE
        fl_generate.findViewById<TextView>(R.id.tv_generate_desc).text = "系统繁忙,学习规划生成失败"
        fl_generate.findViewById<TextView>(R.id.tv_generate_ai_study).apply {
            text = "重新生成"
            // The retry button acts by flag. A network error opens AINetWorkDataActivity and
            // closes this screen. A generation error asks the presenter to create the plan again.
            // Any other flag makes the tap do nothing.
            click {
                when (genFlag) {
                    AIDXStudy.NET_WORK_ERROR -> {
                        internalStartActivity<AINetWorkDataActivity>()
                        finish()
                    }

                    AIDXStudy.GEN_ERROR -> presenter?.createAIPlan()
                }
            }
        }
    }

    /**
     * The generate button opens routeUrl as an ACTION_VIEW intent. A null or empty URL leaves the
     * tap with no effect.
     */
    private fun showEmpty(routeUrl: String?) {
        fl_loading.visibility = View.GONE
        fl_generate.visibility = View.VISIBLE
        ll_content.visibility = View.GONE
        fl_generate.findViewById<TextView>(R.id.tv_generate_desc).text = "生成学习规划后可查看"
        fl_generate.findViewById<TextView>(R.id.tv_generate_ai_study).apply {
            text = "去生成"
            click { view ->
                if (!routeUrl.isNullOrEmpty()) {
                    view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(routeUrl)))
                }
            }
        }
    }

    // 更换院校
    override fun bindClick(choiceSchoolRouterPath: String?) {
        // Same pattern for changing the target school. The router path from the presenter is
        // opened by ACTION_VIEW, and a null or empty path makes the tap inert.
        tv_choice_school.click { view ->
            if (!choiceSchoolRouterPath.isNullOrEmpty()) {
                view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(choiceSchoolRouterPath)))
            }
        }
    }

    private fun fetchKnowSpecialDetail(item: StagePowerVo?) {
        ll_content.findViewById<TextView>(R.id.tv_knowSpecial_name).text = item?.powerTitle.orEmpty()
        // Subject id 4, the fourth tab, has no knowledge-point count. It shows two rows (course
        // time, question count) and hides the third. Every other subject, and a null item, shows
        // three rows. With a null item every value falls back to "--" and the title is empty.
        if (item?.subjectId == 4) {
            ll_content.findViewById<LinearLayout>(R.id.ll_power_Third).visibility = View.GONE
            ll_content.findViewById<LinearLayout>(R.id.ll_power_Second).visibility = View.VISIBLE
            ll_content.findViewById<TextView>(R.id.tv_power_first_label).text = "课程时长"
            val tv_power_first_value = ll_content.findViewById<TextView>(R.id.tv_power_first_value)
            tv_power_first_value.createSpannable(
                item.timeLongFinishName,
                item.timeLongTotalName
            )
            ll_content.findViewById<TextView>(R.id.tv_power_Second_label).text = "习题数量"
            val tv_power_Second_value =
                ll_content.findViewById<TextView>(R.id.tv_power_Second_value)
            tv_power_Second_value.createSpannable(
                item.quesCntFinish?.toString(),
                item.quesCntTotal?.toString()
            )
        } else {
            ll_content.findViewById<LinearLayout>(R.id.ll_power_Third).visibility = View.VISIBLE
            ll_content.findViewById<LinearLayout>(R.id.ll_power_Second).visibility = View.VISIBLE
            ll_content.findViewById<TextView>(R.id.tv_power_first_label).text = "考点数量"
            val tv_power_first_value = ll_content.findViewById<TextView>(R.id.tv_power_first_value)
            tv_power_first_value.createSpannable(
                item?.knowSpecialCntFinish?.toString(),
                item?.knowSpecialCntTotal?.toString()
            )
            ll_content.findViewById<TextView>(R.id.tv_power_Second_label).text = "课程时长"
            val tv_power_Second_value =
                ll_content.findViewById<TextView>(R.id.tv_power_Second_value)
            tv_power_Second_value.createSpannable(
                item?.timeLongFinishName,
                item?.timeLongTotalName
            )
            ll_content.findViewById<TextView>(R.id.tv_power_Third_label).text = "习题数量"
            val tv_power_Third_value = ll_content.findViewById<TextView>(R.id.tv_power_Third_value)
            tv_power_Third_value.createSpannable(
                item?.quesCntFinish?.toString(),
                item?.quesCntTotal?.toString()
            )
        }
        ll_content.findViewById<TextView>(R.id.tv_knowSpecial_summary).text = item?.summaryAi

    }


    /**
     * Renders "finished/total" in 15-size text, with the finished part bold in the primary colour
     * and the total in the lighter colour. A null or empty part becomes "--", e.g. "3" and null
     * give "3/--".
     */
    private fun TextView.createSpannable(cur: String?, total: String?) {
        text = SpanUtils().append(cur.ifNullOrEmpty { "--" })
            .setBold()
            .setForegroundColor(color(R.color.mba_primary_text_color))
            .setFontSize(15, true)
            .append("/${total.ifNullOrEmpty { "--" }}")
            .setFontSize(15, true)
            .setForegroundColor(color(R.color.mba_three_text_color))
            .create()
    }

    override fun showDoctorDialog(data: SSADiagnoseSpecial?) {
        // When the dialog is already open, null data switches it to the question state and
        // non-null data to the course state using the sections. When it is closed, it opens only
        // with non-null data. Closed with null data does nothing.
        val shown = aiDoctorDialog.isShown
        if (shown) {
            if (data == null) aiDoctorDialog.updateQuesState()
            else aiDoctorDialog.updateCourseState(data.sectionList)
        }
        if (!shown && data != null) { presenter?.onDialogShow(); aiDoctorDialog.showAsData(data) }
    }

    override fun provideTotalEstimatedScore(needAnimation: Boolean, entity: ESEntity) {
        if (needAnimation) {
            // The first animated update creates two overlapping TextViews. The outgoing one shows
            // score minus changeScore, e.g. 180 with change 5 starts from 175, and the incoming
            // one shows the formatted score. With one child, that child becomes the outgoing view.
            // With two children, the views tagged "old" and "new" by the previous animation are
            // reused.
            if (layout_estimate_score_value.childCount == 0) {
                // 动画： 以entity.isUp判断往上还是下，最后的entity.getScore()
                postAnimatorView(
                    createTotalScoreTvInLayout((entity.score - entity.changeScore).toString()),
                    createTotalScoreTvInLayout(entity.formatScore()),
                    entity = entity
                )
            } else if (layout_estimate_score_value.childCount == 1) {
                (layout_estimate_score_value[0] as? TextView)?.apply {
                    postAnimatorView(
                        this,
                        createTotalScoreTvInLayout(entity.formatScore()),
                        entity = entity
                    )
                }
            } else {
                var oldTV = layout_estimate_score_value.findViewWithTag<TextView>("old")
                var newTV = layout_estimate_score_value.findViewWithTag<TextView>("new")
                if (oldTV != null && newTV != null) {
                    newTV.text = entity.formatScore()
                    postAnimatorView(oldTV, newTV, entity = entity)
                }
            }

        } else {
            // Without animation, a score view is added only when the layout is still empty. Later
            // calls leave an existing one unchanged.
            if (layout_estimate_score_value.childCount == 0) {
                createTotalScoreTvInLayout(entity.formatScore())
            }
        }
    }

    private fun setCurSubjectOrderSort(subject: Int) {
        // The sort button is shown only for subjects 1 and 2. Its style comes from the sort way
        // saved per subject, defaulting to 0 when nothing is stored.
        btn_order_sort.visibility =
            if (subject == 1 || subject == 2) View.VISIBLE else View.GONE
        provideSpecialTreeOrderSort(
            subject,
            SPUtils.getInstance().getInt(with(SPKeys) { subject.getKEY_SSA_SPECIAL_TREE_ORDER_SORT() }, 0)
        )
    }

    override fun provideSpecialTreeOrderSort(subject: Int, sortWay: Int) {
        // Sort way 1 gets the selected icon, blue outline and theme text colour. Every other
        // value, including the default 0, gets the plain style.
        when (sortWay) {
            1 -> {
                btn_order_sort.drawableEnd(drawable(R.drawable.icon_ssa_filtrate_selected))
                btn_order_sort.background =
                    ShapeBuilder().apply {
                        stroke("#FFB2CAFF", 0.5f)
                        corner(6f, true)
                    }.build()
                btn_order_sort.setTextColor(color(R.color.mba_theme_normal_color))
            }
            else -> {
                btn_order_sort.drawableEnd(drawable(R.drawable.icon_ssa_filtrate))
                btn_order_sort.background =
                    ShapeBuilder().apply {
                        stroke("#FFC9D6E5", 0.5f)
                        corner(6f, true)
                    }.build()
                btn_order_sort.setTextColor(color(R.color.colorTextBlack))
            }
        }
    }

    private var pagValueAnimListener: ValueAnimator? = null

    /**
     * Observable fires on every assignment. Expanding first makes rl_content visible at alpha 0 so
     * the fade starts from transparent. The same 0→1 animator runs reversed for collapsing,
     * rotating the arrow between 0 and 180 degrees. Only the collapse adds an end listener that
     * sets GONE, so the content stops taking space once fully faded.
     */
    private var isExpand by Delegates.observable(false) { _, _, new ->
        if (new) {
            ll_content.findViewById<View>(R.id.rl_content).alpha = 0f
            ll_content.findViewById<View>(R.id.rl_content).visibility = View.VISIBLE
        }
        ValueAnimator.ofFloat(
            0f, 1f
        ).apply {
            duration = EXPAND_ANIMATION_DURATION
            addUpdateListener { valueAnimator ->
                val value = valueAnimator.animatedValue as Float
                val realValue = if (new) value else 1 - value
                ll_content.findViewById<ImageView>(R.id.iv_collapse_expand_status).rotation =
                    180 * realValue
                ll_content.findViewById<View>(R.id.rl_content).apply {
                    this.alpha = realValue
                }
            }
            if (!new) {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        ll_content.findViewById<View>(R.id.rl_content).visibility = View.GONE
                    }
                })
            }
        }.start()
    }

    override fun paySuccess(item: Section) {
        // Opens the landscape player with the video file id and a QuesVideoEntity. Missing record
        // or video info defaults to not finished and zero durations.
        internalStartActivity<LandVideoPlayerActivity>(
            Pair("fileId", item.videoInfo?.fileId),
            Pair(
                "ques_video_record",
                QuesVideoEntity(
                    item.courseId,
                    item.chapterId,
                    item.id,
                    item.videoRecord?.isFinish ?: false,
                    item.videoInfo?.timeLong ?: 0,
                    item.videoRecord?.playTimeLong ?: 0
                )
            )
        )
    }

    private fun curTabSortList() {
        // Picks the SubjectSpecialScoreFragment the pager adapter marked as its primary page (the
        // only one with its menu visible), so the result does not depend on the list order.
        val fragments = supportFragmentManager.fragments
        val fragment =
            fragments.firstOrNull { it is SubjectSpecialScoreFragment && it.isMenuVisible } as? SubjectSpecialScoreFragment
        fragment?.sortSpecialTree()
    }

    private fun initViewPager() {
        vp_indicator.setSplitAuto(false)
        // Each pair maps a subject id, used by the presenter, fragments and saved sort keys, to
        // its tab title. The ids equal position + 1.
        val tabs = arrayListOf(
            1 to getString(R.string.com_subject_logic),
            2 to getString(R.string.com_subject_math),
            3 to getString(R.string.com_subject_english),
            4 to getString(R.string.com_subject_write)
        )
        vp_indicator.setOnTransitionListener(
            MBATabTextTransitionListener(
                color(R.color.mba_three_text_color),
                color(R.color.mba_primary_text_color),
                R.dimen.sp_16.getFitFloat(),
                R.dimen.sp_22.getFitFloat(),
                0f,
                0f,
                true,
                true,
                null
            )
        )
        vp_indicator.setScrollBar(
            DrawableBar(this, R.drawable.shape_iv_tab_scroll_bar_v2)
        )
        val indicatorViewPager = IndicatorViewPager(vp_indicator, viewpage)
        indicatorViewPager.setAdapter(object :
            IndicatorViewPager.IndicatorFragmentPagerAdapter(supportFragmentManager) {
            override fun getCount() = tabs.size
            private val inflater = LayoutInflater.from(this@StudySituationAnalysisActivity)
            override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup?): View {
                return ((convertView ?: inflater.inflate(
                    R.layout.layout_ssa_tab,
                    container,
                    false
                )) as TextView).apply {
                    text = tabs[position].second
                }
            }

            override fun getFragmentForPage(position: Int): Fragment {
                // Measures this tab's label and multiplies its width by the position, treating
                // every tab as that wide. It passes the resulting centre minus 12dp to the
                // fragment. Example: width 100 at position 2 gives 250 minus 12dp.
                var textWidth = fetchTextviewWidth(getViewForTab(position, null, null))
                return SubjectSpecialScoreFragment.newInstance(tabs[position].first, calculateTabCenterX(textWidth, position) - 12.dp)
            }

        })
        // Every page switch tells the presenter the new subject id and restyles the sort button
        // for it.
        indicatorViewPager.setOnIndicatorPageChangeListener { preItemPosition, currentItemPosition ->
            presenter?.selectedSubjectId = tabs[currentItemPosition].first
            setCurSubjectOrderSort(tabs[currentItemPosition].first)
        }
        // An offscreen limit of tabs.size - 1 keeps all four fragments created at once.
        indicatorViewPager.setPageOffscreenLimit(tabs.size - 1)
        // An out-of-range index leaves the pager on its first page and skips the initial
        // sort-button styling. defaultTabIndex + 1 is the subject id of that tab.
        if (defaultTabIndex < tabs.size) {
            setCurSubjectOrderSort(defaultTabIndex + 1)
            indicatorViewPager.setCurrentItem(defaultTabIndex, false)
        }
    }

    private fun fetchTextviewWidth(view: View): Float {
        // The width is the 16dp padding on each side plus the text measured with a fresh Paint at
        // the sp_16 size. For example, 40px of text with 16dp = 48px gives 136px. A view that is
        // not a TextView yields only the padding.
        var width = 0f
        width += 16.dp * 2
        if (view is TextView) {
            var paint = Paint()
            paint.textSize = R.dimen.sp_16.getFitFloat()
            width += paint.measureText(view.text.toString())
        }
        return width
    }

    private fun createTotalScoreTvInLayout(text: String): TextView {
        val view = TextView(this)
        view.let {
            it.typeface =
                it.context.getFontType("D-DIN-PRO-800-ExtraBold.otf")
            it.textSize = 30f
            it.setTextColor(Color.parseColor("#ff212838"))
            it.text = text
        }
        // Adds the view with wrap-content params to layout_estimate_score_value, where score views
        // stack on top of each other. That is what lets the slide animation swap one for the other
        // in place.
        layout_estimate_score_value.addView(view, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
        return view
    }

    /**
     * Centre of the tab at the given position when all tabs share the same width. For example,
     * width 100 at position 0 is 50.
     */
    private fun calculateTabCenterX(width: Float, position: Int) = width * position + width / 2

    private val argbEvaluator by lazy(LazyThreadSafetyMode.NONE) {
        ArgbEvaluator()
    }

    // 启动属性动画
    private fun startAnimator(
        startValue: Float, endValue: Float, updateListener: (Float) -> Unit
    ): ValueAnimator {
        // Starts a 1000 ms float animation immediately and forwards each frame's value to
        // updateListener. The animator is returned so callers can still attach end listeners.
        return ValueAnimator.ofFloat(startValue, endValue).apply {
            duration = 1000
            addUpdateListener { valueAnimator ->
                val currentValue = valueAnimator.animatedValue as Float
                updateListener(currentValue)
            }
            start()
        }
    }

    private fun postAnimatorView(oldTV: TextView, newTV: TextView, entity: ESEntity) {
        // The nested posts wait for both views to be laid out, because the offsets below use their
        // measured heights.
        oldTV.post {
            newTV.post {
                // Going up, the new score starts one height below and rises to 0 while the old one
                // rises out of view. At the end, the tags swap so the next update slides this new
                // view out.
                if (entity.isUp()) {
                    newTV.y = oldTV.height.toFloat()
                    startAnimator(
                        0f, oldTV.height.toFloat()
                    ) { oldTV.y = -it }.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}

                        override fun onAnimationEnd(animation: Animator) {
                            oldTV.tag = "new"
                        }

                        override fun onAnimationCancel(animation: Animator) {}

                        override fun onAnimationRepeat(animation: Animator) {}

                    })
                    startAnimator(
                        newTV.height.toFloat(), 0f
                    ) { newTV.y = it }.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}

                        override fun onAnimationEnd(animation: Animator) {
                            newTV.tag = "old"
                        }

                        override fun onAnimationCancel(animation: Animator) {}

                        override fun onAnimationRepeat(animation: Animator) {}

                    })
                }
                // Going down mirrors that: the new score enters from above and the old one moves
                // down out of view, with the same tag swap at the end.
                if (entity.isDown()) {
                    newTV.y = -oldTV.height.toFloat()
                    startAnimator(
                        0f, oldTV.height.toFloat()
                    ) { oldTV.y = it }.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}

                        override fun onAnimationEnd(animation: Animator) {
                            oldTV.tag = "new"
                        }

                        override fun onAnimationCancel(animation: Animator) {}

                        override fun onAnimationRepeat(animation: Animator) {}

                    })
                    startAnimator(
                        newTV.height.toFloat(), 0f
                    ) { newTV.y = -it }.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}

                        override fun onAnimationEnd(animation: Animator) {
                            newTV.tag = "old"
                        }

                        override fun onAnimationCancel(animation: Animator) {}

                        override fun onAnimationRepeat(animation: Animator) {}

                    })
                }
            }
        }

    }

    override fun onDestroy() {
        // Cancels the animator held in pagValueAnimListener, if any, before the base teardown.
        pagValueAnimListener?.cancel()
        super.onDestroy()
    }

    private companion object {
        @Deprecated("已全部转换为Sp，现在不需要了")
        const val SCORE_LABEL_GAP = 8f

        @Deprecated("")
        const val EXPAND_ANIMATION_DURATION = 200L
    }
}
