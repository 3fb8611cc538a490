/*
 * Shows the report for a finished exam or practice session and offers the next steps from it.
 * loadData has the presenter parse the intent and fetch the history, and the presenter answers
 * through providePaperDetail or providePaperDetailError. providePaperDetail fills the
 * knowledge-point and study-degree lists and the recommendation entrance, then wires the buttons
 * for full analysis, wrong-answer analysis, continuing practice and sharing. The presenter holds
 * the shared state these handlers read (paperDetail, isExamAgain, pageTitle), and the lazily built
 * adapters are reused each time a subject tab changes. Event-bus login events refresh the login
 * banner and have the presenter submit again.
 */
package com.elrelio.logic.module.question.ui

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.drawable
import com.elneren.common.ext.gone
import com.elneren.common.ext.setPaddingTop
import com.elneren.common.ext.visible
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.SPUtils
import com.elneren.common.util.click
import com.elneren.common.util.logD
import com.elneren.common.util.imageloader.ImageLoader
import com.elneren.common.util.permissions.PermissionInterceptor
import com.elneren.common.util.permissions.isNotificationEnable
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.titlebar.SimpleTitleBar
import com.elrelio.logic.R
import com.elrelio.logic.module.login.launchLogin
import com.elrelio.logic.module.question.adapter.AnswerDegreeAdapter
import com.elrelio.logic.module.question.adapter.AnswerSheetKnowAdapter1
import com.elrelio.logic.module.question.adapter.AnswerSheetKnowAdapter2
import com.elrelio.logic.module.question.adapter.EnglishAnswerDegreeAdapter
import com.elrelio.logic.module.question.constracts.ExamReportPresenter
import com.elrelio.logic.module.question.constracts.ExamReportView
import com.elrelio.logic.module.question_v2.model.CollectParam
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionBackRouter
import com.elrelio.logic.module.question_v2.model.RandomParam
import com.elrelio.logic.module.question_v2.model.ResolveType
import com.elrelio.logic.module.question_v2.model.SpecialPracticeParam
import com.elrelio.logic.module.question_v2.model.StoreTypeParam
import com.elrelio.logic.module.question_v2.model.WrongParam
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.dialog.CustomMsgDialog
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.ShareImageCreator
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.logic.sys.widget.StateLayout
import com.elrelio.service_lib.api.bean.KnowStatisTree
import com.elrelio.service_lib.api.bean.PaperDetail
import com.elrelio.service_lib.api.bean.setItemType
import kotlin.coroutines.resume
import kotlin.math.min
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import per.goweii.anylayer.ktx.doOnShow

@ViewSourceAnnotation(name = "考试报告")
class ExamReportActivity : BaseMvpActivity<ExamReportPresenter>(), ExamReportView {

    /**
     * Created once and reused by the scroll listener to blend the title bar colour; the lazy is
     * unsynchronised and is only read from view callbacks.
     */
    private val argbEvaluator by lazy(LazyThreadSafetyMode.NONE) { ArgbEvaluator() }

    /**
     * Tree adapter for the non-exam knowledge list. A tap on a row with sub items toggles it
     * between expanded and collapsed, and taps on rows without sub items do nothing.
     */
    private val knowAdapter: AnswerSheetKnowAdapter1 by lazy(LazyThreadSafetyMode.NONE) {
        AnswerSheetKnowAdapter1().apply {
            setOnItemClickListener { _, _, position ->
                if (this.getItem(position)?.hasSubItem() == true) {
                    if (this.getItem(position)?.isExpanded == true) {
                        collapse(position)
                    } else {
                        expand(position)
                    }
                }
            }
        }
    }

    /**
     * Holds the weak knowledge points of the selected subject; setRvData replaces its data on
     * every tab change.
     */
    private val knowErrorAdapter: AnswerSheetKnowAdapter2 by lazy(LazyThreadSafetyMode.NONE) {
        AnswerSheetKnowAdapter2()
    }

    /**
     * Holds the mastered knowledge points of the selected subject, filled by setRvData alongside
     * knowErrorAdapter.
     */
    private val knowRightAdapter: AnswerSheetKnowAdapter2 by lazy(LazyThreadSafetyMode.NONE) {
        AnswerSheetKnowAdapter2()
    }

    /**
     * Study-degree adapter used for every subject id except 3 and 4. A tap on a row passes through
     * checkLoginEV and then routes to that row's routerUrlDetail.
     */
    private val degreeAdapter: AnswerDegreeAdapter by lazy(LazyThreadSafetyMode.NONE) {
        AnswerDegreeAdapter().apply {
            setOnItemClickListener { adapter, view, position ->
                checkLoginEV {
                    MbaRouter.routerWithUrl(this.getItem(position)?.routerUrlDetail)
                }
            }
        }
    }
    /**
     * Study-degree adapter that setStudyDegreeRv attaches when the subject id is 3 or 4; its tap
     * handling matches degreeAdapter.
     */
    private val englishDegreeAdapter: EnglishAnswerDegreeAdapter by lazy(LazyThreadSafetyMode.NONE) {
        EnglishAnswerDegreeAdapter().apply {
            setOnItemClickListener { adapter, view, position ->
                checkLoginEV {
                    MbaRouter.routerWithUrl(this.getItem(position)?.routerUrlDetail)
                }
            }
        }
    }


    /**
     * Kept as fields so that onDestroy can cancel them before the activity goes away.
     */
    private var progressAnimator: Animator? = null
    private var bottomBarAnimator: Animator? = null

    /**
     * Extra keys for the intent that loadData passes to the presenter's parseIntent.
     */
    companion object {
        const val PARAM_HISTORY_ID = "history_id"

        const val PARAM_PAPER_DETAIL = "paper_detail"

        const val PARAM_SHOW_KEEP_PRACTICING = "showKeepPracticing"

    }

    override fun provideViewRes() = R.layout.activity_exam_report

    override fun providePresenter(): ExamReportPresenter = ExamReportPresenter(this)

    /**
     * Registers the activity with the event bus so that handelEvent receives BusEvent posts.
     */
    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Sets up the parts of the page that do not depend on paper data: static backgrounds, the
     * login link, the notification tip, the list adapters and the fading title bar.
     */
    override fun initView() {
        val ll_grid_source = findViewById<LinearLayout>(R.id.ll_grid_source)
        ll_grid_source.background = ShapeBuilder().apply {
            corner(12f)
            gradient(
                GradientDrawable.Orientation.LEFT_RIGHT, "#FFEEF7FF", "#FFF9F3FE"
            )
        }.build()
        findViewById<TextView>(R.id.tv_login).click {
            launchLogin("查看解析")
        }
        val tv_all_source = findViewById<TextView>(R.id.tv_all_source)
        tv_all_source.background = ShapeBuilder().apply {
            corner(14f)
            solid("#F5F9FF")
        }.build()

        findViewById<ImageView>(R.id.iv_close_notification_tip).click {
            findViewById<RelativeLayout>(R.id.rl_notification).visibility = View.GONE
        }
        val tv_open_ai = findViewById<TextView>(R.id.tv_open_ai)
        // Once the permission request finishes, the button's visibility is taken from the real
        // notification state rather than from the request's result, so a grant made in system
        // settings is also reflected.
        tv_open_ai.click {
            lifecycleScope.launch {
                requestNotification()
                findViewById<TextView>(R.id.tv_open_ai).visibility =
                    if (isNotificationEnable(this@ExamReportActivity)) View.GONE else View.VISIBLE
            }
        }
        findViewById<RecyclerView>(R.id.rv_know_list).adapter = knowAdapter
        findViewById<RecyclerView>(R.id.rv_exam_error_know_list).adapter = knowErrorAdapter
        findViewById<RecyclerView>(R.id.rv_exam_right_know_list).adapter = knowRightAdapter
        // Fades the title bar over the first 200 px of scroll using the fraction min(scrollY /
        // 200, 1). For example, scrollY 50 gives 0.25, a quarter of the way to white, and any
        // scrollY of 200 or more gives fully white.
        findViewById<NestedScrollView>(R.id.nestscrooll).setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                val titleBar = findViewById<SimpleTitleBar>(R.id.title_bar)
                val color = argbEvaluator.evaluate(
                    min(scrollY / 200f, 1f),
                    color(R.color.colorTransBackground),
                    color(R.color.colorWhite)
                ) as Int
                titleBar.setBackgroundColor(color)
            }
        )
    }

    /**
     * Requests the notification permission; resumes with true once it is fully granted
     * and with false when it is denied.
     */
    private suspend fun requestNotification(): Boolean {
        val title = getString(com.elneren.common.util.R.string.permissions_notification_title)
        val content = getString(com.elneren.common.util.R.string.permissions_notification_content)
        // Turns the callback-based XXPermissions request into a suspend call. The continuation
        // resumes with true from onGranted when every permission is granted, and with false from
        // onDenied.
        return suspendCancellableCoroutine { continuation ->
            val err = { continuation.resume(false) }
            XXPermissions.with(this)
                .permission(PermissionLists.getPostNotificationsPermission())
                .interceptor(PermissionInterceptor(this, title, content))
                .request(object : OnPermissionCallback {
                    // When only part of the request is granted, this branch only logs and does not
                    // resume the continuation.
                    override fun onGranted(permissions: MutableList<IPermission>, allGranted: Boolean) {
                        if (allGranted) {
                            continuation.resume(true)
                        } else {
                            logD("================部分权限被拒绝, $permissions")
                        }
                    }

                    override fun onDenied(permissions: MutableList<IPermission>, doNotAskAgain: Boolean) {
                        if (doNotAskAgain) {
                            logD("================权限被永久拒绝, $permissions")
                        }
                        // Any denial resumes with false, whether or not the user also chose not to
                        // be asked again.
                        err()
                    }
                })
        }
    }

    /**
     * The intent is parsed first so the presenter has its parameters before historyPaper fetches.
     * The loading state stays on until providePaperDetail or providePaperDetailError replaces it.
     */
    override fun loadData() {
        presenter?.parseIntent(intent)
        findViewById<StateLayout>(R.id.stateLayout).showLoading()
        presenter?.historyPaper()

    }

    /**
     * Does not call super, so the activity is not finished here; the presenter's removeDraft takes
     * over, and closing is left to the presenter, for example through finishPage. The title bar's
     * back icon also routes through here.
     */
    override fun onBackPressed() {
        presenter?.removeDraft()
    }

    /**
     * With fewer than two instances of this activity open, only this one is finished; otherwise
     * ActivityUtils trims the stack for this activity class.
     */
    override fun finishPage() {
        if (ActivityUtils.activityCount(javaClass) < 2) {
            finish()
        } else {
            ActivityUtils.finishTruncateAfterFirstActivity(javaClass)
        }
    }

    /**
     * Re-checked on every resume because the notification setting and the login state can change
     * while the user is on another screen. The capture layout gets 40 dp of top padding whenever
     * the predict tip or the not-logged-in banner is visible, and 0 otherwise.
     */
    override fun onResume() {
        super.onResume()
        findViewById<TextView>(R.id.tv_open_ai).visibility =
            if (isNotificationEnable(this)) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_not_login).visibility =
            if (SessionController.isLogin()) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.capture_layout).setPaddingTop(
            if ((findViewById<TextView>(R.id.tv_predict_tip).visibility == View.VISIBLE || findViewById<LinearLayout>(
                    R.id.ll_not_login
                ).visibility == View.VISIBLE)
            ) 40.dp else 0
        )
    }

    /**
     * A failed load replaces the loading state with the empty view.
     */
    override fun providePaperDetailError() {
        findViewById<StateLayout>(R.id.stateLayout).showEmpty()
    }

    /**
     * Binds the loaded paper to the whole page; it is the success path the presenter takes after
     * historyPaper. The notification tip row is shown only while isAiPging is true.
     */
    override fun providePaperDetail(paperDetail: PaperDetail) {
        findViewById<RelativeLayout>(R.id.rl_notification).visibility =
            if (paperDetail.history?.isAiPging == true) View.VISIBLE else View.GONE
        // Shows a one-time tips dialog, but only while isAiPging is true, the
        // "exam_report_ai_notification" flag is still unset and notifications are off. The flag is
        // written when the dialog shows, so the dialog appears at most once even if it is
        // dismissed. All three listed views dismiss it, and only the right button also requests
        // the permission.
        if (paperDetail.history?.isAiPging == true && !SPUtils.getInstance().getBoolean("exam_report_ai_notification", false) && !isNotificationEnable(this)) {
            AnyLayer.dialog(this).contentView(R.layout.dialog_ques_report_tips).backgroundDimDefault().onClickToDismiss(Layer.OnClickListener { _, v ->
                if (v.id == R.id.ques_close_dialog_right) {
                    lifecycleScope.launch {
                        requestNotification()
                    }
                }
            }, R.id.ques_close_dialog_left, R.id.tv_close, R.id.ques_close_dialog_right).doOnShow { SPUtils.getInstance().put("exam_report_ai_notification", true) }.show()
        }
        findViewById<StateLayout>(R.id.stateLayout).showContent()
        initRV(paperDetail)
        initRecommendEntrance(paperDetail)
        bindAnswerAdapter(presenter) { showLoginDialog() }
        // 静态内容区
        bindStaticView(presenter)

        findViewById<SimpleTitleBar>(R.id.title_bar).rightIconView.click {
            shareReport()
        }
        // The title comes from the presenter's pageTitle string resource; with no presenter the
        // text is set to null.
        findViewById<SimpleTitleBar>(R.id.title_bar).titleTextView.text =
            presenter?.let { getString(it.getPageTitle()) }
        findViewById<SimpleTitleBar>(R.id.title_bar).leftIconView.setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tv_study_degree).text =
            paperDetail.history?.studyDegreeIntro
        // The predict tip appears only for the STORE_TYPE_PREDICT_SCORE store type, and onResume
        // uses its visibility to set the capture layout padding.
        findViewById<TextView>(R.id.tv_predict_tip).visibility =
            if (paperDetail.storeType == QuesStoreType.STORE_TYPE_PREDICT_SCORE.type) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.capture_layout).setPaddingTop(
            if (findViewById<TextView>(R.id.tv_predict_tip).visibility == View.VISIBLE || findViewById<LinearLayout>(R.id.ll_not_login).visibility == View.VISIBLE) 40.dp else 0
        )
        // The continue button shows when the presenter allows more practice for this store type
        // and subject, or when this is a repeat session. In a repeat session its label becomes
        // "重复练习".
        findViewById<TextView>(R.id.tv_ques_goon_exam).visibility =
            if ((presenter?.checkShowKeepPracticing(
                    paperDetail.history?.storeType, paperDetail.subject
                ) == true) || presenter?.isExamAgain() == true
            ) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_ques_goon_exam).text = if (presenter?.isExamAgain() == true) "重复练习" else getString(R.string.ques_continue_practice)
        // Full analysis requires login. It opens the analysis for the presenter's history id,
        // falling back to 0, with ALL_RESOLVE.
        findViewById<TextView>(R.id.tv_ques_all_resolve).click {
            if (!SessionController.isLogin()) {
                showLoginDialog()
                return@click
            }
            QuestionBackRouter.AnalyzeBuild(QuesStoreType.fromInt(paperDetail.storeType))
                .withParams("historyId", presenter?.paperDetail?.history?.id ?: 0)
                .withParams("resolveType", ResolveType.ALL_RESOLVE.type).navigation()
        }
        // Posts BusEvent 29 with the subject. A repeat session hands off to repeatSectionHomework
        // and returns without finishing this page; otherwise the draft is cleared before leaving
        // (removeDraft closes the page, which would drop the repeat's answer).
        findViewById<TextView>(R.id.tv_ques_goon_exam).click {
            postEvent(BusEvent(BusEvent.EVENT_REFRESH_QUES_BANK, presenter?.paperDetail?.subject))
            if (presenter?.isExamAgain() == true) {
                presenter?.repeatSectionHomework()
                return@click
            }
            presenter?.removeDraft()
            // Random practice and knowledge practice switch between each other based on
            // knowSpecialId. For example, a RANDOM_PRACTICE paper whose knowSpecialId is 12
            // continues as STORE_TYPE_KNOW, while one whose knowSpecialId is 0 or null stays
            // RANDOM_PRACTICE.
            val storeType = when (paperDetail.storeType) {
                QuesStoreType.STORE_TYPE_RANDOM_PRACTICE.type, QuesStoreType.STORE_TYPE_KNOW.type -> {
                    if ((paperDetail.history?.knowSpecialId ?: 0) > 0) {
                        QuesStoreType.STORE_TYPE_KNOW.type
                    } else {
                        QuesStoreType.STORE_TYPE_RANDOM_PRACTICE.type
                    }
                }

                else -> {
                    paperDetail.storeType
                }
            }
            // Chosen by the same knowSpecialId test as storeType, so the two always agree. The
            // example above with knowSpecialId 12 yields SpecialPracticeParam(12).
            val param: StoreTypeParam? = when (paperDetail.storeType) {
                QuesStoreType.STORE_TYPE_RANDOM_PRACTICE.type, QuesStoreType.STORE_TYPE_KNOW.type -> {
                    if ((paperDetail.history?.knowSpecialId ?: 0) > 0) {
                        SpecialPracticeParam(paperDetail.history?.knowSpecialId ?: 0)
                    } else {
                        RandomParam(paperDetail.subject.toString())
                    }

                }

                // The collect and wrong lists pass the subject as a string, together with the
                // fixed arguments shown.
                QuesStoreType.STORE_TYPE_MINE_COLLECT.type -> {
                    CollectParam(paperDetail.subject.toString(), true, 100)
                }

                QuesStoreType.STORE_TYPE_MINE_WRONG.type -> {
                    WrongParam(paperDetail.subject.toString(), true, 100)
                }
                else -> {
                    // Any other store type has no parameters, so no new exam is opened, but the
                    // page below still finishes.
                    null
                }
            }
            param?.let {
                QuestionBackRouter.ExamBuild(QuesStoreType.fromInt(storeType)).packParams(it)
                    .navigation()
            }
            // Runs after any navigation and also when param is null.
            finish()

        }
        // Wrong-answer analysis requires login. When the presenter reports no wrong questions, a
        // toast is shown and nothing opens; if there is no presenter, the check yields null and
        // navigation goes ahead.
        findViewById<TextView>(R.id.tv_ques_wrong_resolve).click {
            if (!SessionController.isLogin()) {
                showLoginDialog()
                return@click
            }
            if (presenter?.hasWrongQues() == false) {
                toastShort(R.string.ques_all_right_alert)
                return@click
            }
            QuestionBackRouter.AnalyzeBuild(QuesStoreType.fromInt(paperDetail.storeType))
                .withParams("historyId", paperDetail.history?.id ?: 0)
                .withParams("resolveType", ResolveType.WRONG_RESOLVE.type)
                .navigation()
        }

    }


    /**
     * The entrance container is shown only when recommendUrl is non-empty, and the image is loaded
     * only when recommendImg is non-empty. The click handler is attached either way and routes to
     * recommendUrl.
     */
    private fun initRecommendEntrance(paperDetail: PaperDetail) {
        findViewById<ConstraintLayout>(R.id.ly_recommend_entrance).visible(paperDetail.recommendUrl.isNotEmpty())
        if (paperDetail.recommendImg.isNotEmpty()) {
            ImageLoader.image(findViewById<ImageView>(R.id.iv_recommend_entrance), paperDetail.recommendImg)
        }
        findViewById<ImageView>(R.id.iv_recommend_entrance).click {
            MbaRouter.routerWithUrl(paperDetail.recommendUrl)
        }
    }

    /**
     * Does nothing when history is null. An exam report shows per-subject weak and mastered lists,
     * with radio tabs when there is more than one subject. Any other report hides those lists and
     * shows the expandable knowledge tree instead. The study-degree section follows the same tab
     * pattern in both cases.
     */
    private fun initRV(paperDetail: PaperDetail) {
        paperDetail.history?.run {
            if (presenter?.isExamReport == true) {
                findViewById<RadioGroup>(R.id.rg_subject).visibility =
                    if (knowSpecialStatisSubject.size > 1) View.VISIBLE else View.GONE
                if (knowSpecialStatisSubject.size > 1) {
                    // The listener is set before the buttons are added, so the check of the first
                    // button below fires it and loads the first subject's lists.
                    findViewById<RadioGroup>(R.id.rg_subject).setOnCheckedChangeListener(
                        RadioGroup.OnCheckedChangeListener { group, checkedId ->
                            val index: Int = group.indexOfChild(findViewById(checkedId))
                            setRvData(
                                knowSpecialStatisSubject[index].errorList,
                                knowSpecialStatisSubject[index].rightList
                            )
                        },
                    )
                    knowSpecialStatisSubject.forEachIndexed { pos, it ->
                        val radioButton = buildRadioButton(it.subjectName)

                        findViewById<RadioGroup>(R.id.rg_subject).addView(radioButton)
                        if (pos == 0) {
                            findViewById<RadioGroup>(R.id.rg_subject).check(radioButton.id)
                        }

                    }
                } else if (knowSpecialStatisSubject.size == 1) {
                    // A single subject is shown directly with no tabs. With no subjects, setRvData
                    // is never called and the exam list keeps its layout visibility.
                    setRvData(
                        knowSpecialStatisSubject[0].errorList,
                        knowSpecialStatisSubject[0].rightList
                    )
                }
            } else {
                // Outside exam reports, the per-subject lists are hidden and the tree list appears
                // only when knowSpecialStatisTree exists.
                findViewById<LinearLayout>(R.id.ll_exam_know_list).gone()
                findViewById<LinearLayout>(R.id.ll_know_list).visibility =
                    if (knowSpecialStatisTree != null) View.VISIBLE else View.GONE
                knowAdapter.setNewData(knowSpecialStatisTree?.subList.setItemType())

            }
            // The knowledge section title is hidden only when the tree has no sub items and there
            // are also no per-subject statistics.
            findViewById<TextView>(R.id.tv_know_list).visibility =
                if (knowSpecialStatisTree?.subList.isNullOrEmpty() && knowSpecialStatisSubject.isEmpty()) View.GONE else View.VISIBLE

            findViewById<RadioGroup>(R.id.rg_subject_1).visibility =
                if (studyDegreeStatisSubject.size > 1) View.VISIBLE else View.GONE
            findViewById<LinearLayout>(R.id.ll_degree_list).visibility =
                if (studyDegreeStatisSubject.isNotEmpty()) View.VISIBLE else View.GONE
            // Uses the same tab setup as the knowledge tabs: the listener is set first, and
            // checking the first button loads the first subject's degree list.
            if (studyDegreeStatisSubject.size > 1) {
                findViewById<RadioGroup>(R.id.rg_subject_1).setOnCheckedChangeListener(
                    RadioGroup.OnCheckedChangeListener { group, checkedId ->
                        val index: Int = group.indexOfChild(findViewById(checkedId))
                        setStudyDegreeRv(
                            studyDegreeStatisSubject[index].subjectId,
                            studyDegreeStatisSubject[index].degreeChangeList
                        )
                    },
                )
                studyDegreeStatisSubject.forEachIndexed { index, it ->
                    val radioButton = buildRadioButton(it.subjectName)

                    findViewById<RadioGroup>(R.id.rg_subject_1).addView(radioButton)
                    if (index == 0) {
                        findViewById<RadioGroup>(R.id.rg_subject_1).check(radioButton.id)
                    }

                }
            } else if (studyDegreeStatisSubject.size == 1) {
                // A single subject loads its degree list directly; with no subjects,
                // ll_degree_list is already hidden above.
                setStudyDegreeRv(
                    studyDegreeStatisSubject[0].subjectId,
                    studyDegreeStatisSubject[0].degreeChangeList
                )
            }
        }

    }

    /**
     * Null and empty lists are treated the same way. The container is hidden only when both lists
     * are empty, and the divider shows only when both have items. For example, with errors [a] and
     * right null, the container is shown, the divider is hidden, and only the error title and list
     * are visible.
     */
    private fun setRvData(
        knowErrorStatisTree: List<KnowStatisTree>?, knowRightStatisTree: List<KnowStatisTree>?
    ) {
        findViewById<LinearLayout>(R.id.ll_exam_know_list).visibility = if (knowErrorStatisTree.isNullOrEmpty() && knowRightStatisTree.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<View>(R.id.view_line).visibility = if (knowErrorStatisTree.isNullOrEmpty() || knowRightStatisTree.isNullOrEmpty()) View.GONE else View.VISIBLE

        findViewById<TextView>(R.id.tv_error_know_title).visibility = if (knowErrorStatisTree.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<RecyclerView>(R.id.rv_exam_error_know_list).visibility = if (knowErrorStatisTree.isNullOrEmpty()) View.GONE else View.VISIBLE
        knowErrorAdapter.setNewData(knowErrorStatisTree)
        findViewById<TextView>(R.id.tv_right_know_title).visibility = if (knowRightStatisTree.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<RecyclerView>(R.id.rv_exam_right_know_list).visibility = if (knowRightStatisTree.isNullOrEmpty()) View.GONE else View.VISIBLE
        knowRightAdapter.setNewData(knowRightStatisTree)
    }

    /**
     * Subject ids 3 and 4 get englishDegreeAdapter and every other id gets degreeAdapter. Both
     * adapters receive the list regardless, so whichever one is attached holds the current
     * subject's data.
     */
    private fun setStudyDegreeRv(subjectId: Int, degreeChangeList: List<KnowStatisTree>?) {
        findViewById<RecyclerView>(R.id.rv_degree).adapter = when (subjectId) {
            3, 4 -> {
                englishDegreeAdapter

            }

            else -> {
                degreeAdapter
            }
        }
        englishDegreeAdapter.setNewData(degreeChangeList)
        degreeAdapter.setNewData(degreeChangeList)
    }

    /**
     * Cancels the held animators before the base class tears down the activity.
     */
    override fun onDestroy() {
        progressAnimator?.cancel()
        bottomBarAnimator?.cancel()
        super.onDestroy()
    }


    /**
     * Posting to the decor view runs the drawing after pending layout, so the measured heights are
     * used. The return value is post's result, meaning whether the task was queued, not whether
     * the capture succeeded. The bitmap is as wide as the scroll view and as tall as the summed
     * heights of the listed layouts; createBitmap rejects a zero dimension, so those views must
     * already be laid out.
     */
    private fun capture(callback: (Bitmap) -> Unit): Boolean {

        return window.decorView.post {
            val layouts = listOf(
                findViewById<LinearLayout>(R.id.capture_layout)

            )
            val height = layouts.fold(0) { h, v -> h + v.height }
            val bitmap = Bitmap.createBitmap(
                findViewById<NestedScrollView>(R.id.nestscrooll).width, height, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            // Draws the top background scaled to the bitmap width at the origin, then lays the
            // translucent colour over the whole bitmap.
            drawable(R.drawable.bg_exam_report_top)?.toBitmap(
                findViewById<NestedScrollView>(R.id.nestscrooll).width
            )?.run {
                canvas.drawBitmap(this, 0f, 0f, null)
            }
            canvas.drawColor(color(R.color.colorTranslucent))
            // Each layout is drawn and then the canvas is shifted down by its height, so the
            // layouts stack vertically. The finally block restores the saved state even if a draw
            // throws.
            val count = canvas.save()
            try {
                for (v in layouts) {
                    v.draw(canvas)
                    canvas.translate(0f, v.height.toFloat())
                }
            } finally {
                canvas.restoreToCount(count)
            }
            // Wraps the captured bitmap in the share layout with a white background. The callback
            // receives the final image from create, not the raw capture.
            ShareImageCreator.with(this)
                .setBgLayout(R.layout.layout_image_exam_report_share)
                .bgColorInt(color(R.color.mba_white_bg_color))
                .bitmap(bitmap)
                .bindRootView {
                    it.findViewById<TextView>(R.id.tv_share_title).apply {
                        // Formats ques_mba_title with the page title, falling back to
                        // ques_exam_report when there is no presenter.
                        text = String.format(
                            getString(R.string.ques_mba_title), getString(
                                presenter?.getPageTitle() ?: R.string.ques_exam_report
                            )
                        )
                    }
                }.create(callback)
        }
    }

    /**
     * Triggered by the title bar's right icon; the finished share image is shown in
     * ShareImgDialog.
     */
    private fun shareReport() {
        capture {
            ShareImgDialog(this, it, true).show(this)
        }
    }

    /**
     * 未登录，显示登录弹窗
     */
    private fun showLoginDialog() {
        // A single-button dialog whose action opens login with the same source label that the
        // tv_login link uses.
        CustomMsgDialog(this).setSingleAction().setTitleText(R.string.ques_not_login_dialog_title_1).setSingleText(R.string.ques_not_login_dialog_login).setSingleAction {
                launchLogin("查看解析")
            }.show()
    }


    /**
     * Runs on the main thread. For event ids 107 and 31, it updates the not-logged-in banner from
     * the current session and asks the presenter to submit again.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    private fun handelEvent(event: BusEvent) {
        when (event.eventId) {
            BusEvent.EVENT_LOGIN_SUCCESS, BusEvent.EVENT_BIND_SUCCESS -> {
                findViewById<LinearLayout>(R.id.ll_not_login)?.visibility = if (SessionController.isLogin()) View.GONE else View.VISIBLE
                presenter?.doSubmit()
            }

        }


    }

    /**
     * Builds one subject tab. The generated id lets RadioGroup.check and findViewById(checkedId)
     * find the tab. The default radio circle is removed, and the checked state is shown through
     * the background drawable and the colour selector. Tabs are spaced by a 10 dp end margin.
     */
    private fun buildRadioButton(subjectName: String) =
        RadioButton(this).apply {
            textSize = 14f
            text = subjectName
            id = (View.generateViewId())
            this.setButtonDrawable(null)
            background = drawable(R.drawable.check_exam_tab)
            setTextColor(
                ContextCompat.getColorStateList(
                    context, R.color.selector_black_white_text_color
                )
            )
            setPadding(14.dp, 6.dp, 14.dp, 6.dp)
            layoutParams = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                this.marginEnd = 10.dp
            }
        }
}
