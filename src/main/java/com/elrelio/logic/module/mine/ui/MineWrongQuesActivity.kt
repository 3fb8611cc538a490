/*
 * Shows the user's wrong-question list for one subject, with paging, an answer-type filter, a
 * knowledge-tree filter and a select mode for printing chosen questions. The activity is the view
 * half of an MVP pair. It hands the subject and knowledge ids to MineWrongQuesPresenter, triggers
 * its requests, and receives pages through provideMineWrong, failures through
 * provideMineWrongError and filter data through wrongSpecialTree and viewTips.
 * MineWrongQuesAdapter holds the shared state: the loaded rows, selectMode and the selections,
 * which the buttons, the back key, the counters and the event-bus handler all read. switchUIMode
 * moves between browse and select mode, swapping the top filter bar and the two bottom menus with
 * a sequenced slide animation.
 */
package com.elrelio.logic.module.mine.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.gone
import com.elneren.common.ext.humanToIndex
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.onPreDraw
import com.elneren.common.ext.visibleWithAnim
import com.elneren.common.util.click
import com.elneren.common.util.logD
import com.elneren.common.util.permissions.PermissionInterceptor
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.CenterDrawableTextView
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.common.ui.titlebar.SimpleTitleBar
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.adapter.MineWrongQuesAdapter
import com.elrelio.logic.module.mine.constracts.MineWrongQuesPresenter
import com.elrelio.logic.module.mine.constracts.MineWrongQuesView
import com.elrelio.logic.module.mine.dialog.knowledgeFilterDialog
import com.elrelio.logic.module.question.adapter.CustomQuesSettingAdapter
import com.elrelio.logic.module.question.ui.MineWrongSummaryActivity
import com.elrelio.logic.module.question.ui.PaperPrintPreviewActivity
import com.elrelio.logic.module.question_v2.model.CollectParam
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionBackRouter
import com.elrelio.logic.module.question_v2.model.WrongParam
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.SimpleAnimatorListener
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.widget.StateLayout
import com.elrelio.service_lib.api.bean.KnowSpecialTree
import com.elrelio.service_lib.api.bean.MineWrongResp

import org.simple.eventbus.Subscriber

import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import per.goweii.anylayer.popup.PopupLayer
import per.goweii.anylayer.utils.AnimatorHelper

/**
 * 我的错题
 */
@ViewSourceAnnotation(name = "我的错题")
class MineWrongQuesActivity : BaseMvpActivity<MineWrongQuesPresenter>(), MineWrongQuesView {

    /**
     * Route parameter keys read in parseParam; PARAM_SUBJECT_ID is also reused when opening the
     * summary screen.
     */
    companion object {
        const val PARAM_SUBJECT_ID = "subject_id"
        const val PARAM_KNOW_ID = "know_id"
    }

    /**
     * The popup is built lazily on first show, so its anchor lookup runs after the layout exists.
     * LazyThreadSafetyMode.NONE skips locking, which holds while it is only touched from the UI
     * thread, as the click handler here does.
     */
    private val paperStorePop by lazy(LazyThreadSafetyMode.NONE) {
        AnyLayer.popup(findViewById<TextView>(R.id.tv_ques_filter)).apply {
            horizontal(PopupLayer.Align.Horizontal.ALIGN_PARENT_RIGHT)
            backgroundDimAmount(0.5f)
            swipeDismiss(2)
            contentView(R.layout.layout_error_ques_filtrate_pop)
            bindData {
                requireView<RadioGroup>(R.id.layout_ques_filtrate).apply {
                    // Each radio button's tag carries the filter type as text and is parsed with
                    // toInt. A button without a tag gives 0.
                    setOnCheckedChangeListener { group, checkedId ->
                        getPresenter()?.filterType =
                            group.findViewById<RadioButton>(checkedId).tag?.toString()?.toInt() ?: 0
                        // Refreshes from the start so the list is rebuilt with the new filter
                        // instead of appending to old pages.
                        getPresenter()?.mineWrong(showLoading = true)
                        // 选中项左侧显示勾选图标，其余清除
                        for (index in 0 until childCount) {
                            val child = getChildAt(index)
                            if (checkedId == child.id) {
                                if (child is RadioButton) {
                                    child.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0)
                                }
                            } else if (child is RadioButton) {
                                child.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                            }
                        }
                        // Hides the tips banner after any filter choice. A later viewTips call can
                        // show it again.
                        this@MineWrongQuesActivity.findViewById<TextView>(R.id.tv_filter_tips).gone()
                        // Dismissing fires onDismiss below, which turns the anchor arrow back
                        // down.
                        dismiss()
                    }
                }
            }
            // The anchor's right-hand arrow tracks the popup: up while shown, down once dismissed.
            onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                override fun onShow(layer: Layer) {
                    this@MineWrongQuesActivity.findViewById<TextView>(R.id.tv_ques_filter)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.iv_black_arrow_up,
                            0
                        )
                }

                override fun onDismiss(layer: Layer) {
                    this@MineWrongQuesActivity.findViewById<TextView>(R.id.tv_ques_filter)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.iv_black_arrow_down,
                            0
                        )
                }
            })
        }
    }

    /**根据科目或知识点筛选题目*/
    private val specialAdapter by lazy(LazyThreadSafetyMode.NONE) { CustomQuesSettingAdapter(false) }

    /**
     * Built lazily around specialAdapter. On confirm it passes the adapter's current tree data,
     * including the user's choices, to refreshMineWrong.
     */
    private val specialDialog by lazy(LazyThreadSafetyMode.NONE) {
        knowledgeFilterDialog(specialAdapter) { getPresenter()?.refreshMineWrong(specialAdapter.data) }
    }
    /**
     * The presenter receives this activity as its view, so its results come back through the
     * override methods below.
     */
    override fun providePresenter(): MineWrongQuesPresenter? {
        return MineWrongQuesPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_mine_wrong_ques
    }

    /**
     * Stores the router ids on the presenter, where later requests and the summary, analysis and
     * exam navigation read them.
     */
    override fun parseParam() {
        super.parseParam()
        getPresenter()?.subjectId = routerParam(PARAM_SUBJECT_ID)
        getPresenter()?.knowId = routerParam(PARAM_KNOW_ID)
    }

    override fun initView() {
        // The answer-type filter entry is hidden when ProjectController.isGK() is true.
        findViewById<TextView>(R.id.tv_ques_filter).isVisible = !ProjectController.isGK()
        findViewById<TextView>(R.id.tv_filter_tips).setBackground(
            ShapeBuilder().apply {
                corner(4f)
                solid("#FFF6F0")
            }.build()
        )
        findViewById<TextView>(R.id.tv_know_filter).setBackground(
            ShapeBuilder().apply {
                solid("#FFF6F8FA")
                corner(6f)
            }.build()
        )
        findViewById<TextView>(R.id.tv_ques_filter).setBackground(
            ShapeBuilder().apply {
                solid("#FFF6F8FA")
                corner(6f)
            }.build()
        )

        // Clicks registered below read mineWrongAdapter only when they fire, so they see the
        // adapter that initRV creates here.
        initBtn()
        initRV()
        findViewById<SimpleTitleBar>(R.id.title_bar).leftIconView.click {
            onBackPressed()
        }

        // The summary screen receives only the subject id, not the current filters.
        findViewById<SimpleTitleBar>(R.id.title_bar).rightTextView.click {
            internalStartActivity(
                MineWrongSummaryActivity::class.java,
                PARAM_SUBJECT_ID to getPresenter()?.subjectId
            )
            MBA_Click.reportStatisticsFunClick(this.getViewName(), "错题报告")
        }

        // Asks the presenter for the knowledge tree first. The dialog opens later, in
        // wrongSpecialTree, once the data arrives.
        findViewById<TextView>(R.id.tv_know_filter).click {
            getPresenter()?.wrongSpecialTree()
        }

        findViewById<TextView>(R.id.tv_ques_filter).click {
            paperStorePop.show()
        }

        findViewById<CenterDrawableTextView>(R.id.tv_mine_ques_exam).click {
            // Without a presenter the click does nothing.
            getPresenter() ?: return@click
            // With no loaded rows a toast is shown instead of starting practice.
            if ((mineWrongAdapter?.data?.size ?: 0) <= 0) {
                toastShort(R.string.ques_no_mine_wrong_alert)
                return@click
            }
            handleGoExam()
        }

        // 打印我的错题
        findViewById<CenterDrawableTextView>(R.id.tv_mine_ques_print).click {
            // Only enters select mode. Printing itself starts from tv_print.
            switchUIMode(true)
        }
        // 清除所选
        findViewById<CenterDrawableTextView>(R.id.tv_clear).click {
            // Clears the selections but stays in select mode, then refreshes the selected count.
            mineWrongAdapter?.let {
                it.resetState()
                setTvCount()
            }
        }
        // 打印所选
        findViewById<CenterDrawableTextView>(R.id.tv_print).click {
            // selectIds is null only when the adapter is null. An empty array shows a toast
            // instead of printing.
            mineWrongAdapter?.selectIds()?.let {
                if (it.isEmpty()) {
                    toastShort(R.string.mine_ques_print_not_select_toast)
                } else {
                    printQues(it)
                }
            }
        }
    }

    /**
     * In select mode, back leaves select mode and clears selections instead of closing the screen.
     */
    override fun onBackPressed() {
        if (mineWrongAdapter?.selectMode == true) {
            mineWrongAdapter?.run {
                selectMode = false
                resetState()
            }
            switchUIMode(false)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * 我的错题 科目知识点筛选
     *
     * @param wrongSpecialTreeList 数据
     */
    override fun wrongSpecialTree(wrongSpecialTreeList: List<KnowSpecialTree>) {
        // The new tree is set before show, so the dialog always opens with the latest data.
        specialAdapter.setNewData(wrongSpecialTreeList)
        specialDialog.show()
    }

    /**
     * 错题 筛选提示文案
     *
     * @param name 文案
     */
    override fun viewTips(name: String) {
        // A blank name hides the banner. The text is still set so switchControlBarState can check
        // it later.
        findViewById<TextView>(R.id.tv_filter_tips).isVisible = name.isNotBlank()
        findViewById<TextView>(R.id.tv_filter_tips).setText(name)
    }

    /**
     * 打印所选错题
     * @param ids 选择的错题列表
     */
    private fun printQues(ids: Array<String>) {
        // Only the write-storage permission is requested. PermissionInterceptor wraps the request
        // flow.
        val permissions = arrayOf(PermissionLists.getWriteExternalStoragePermission())
        XXPermissions.with(this)
            .permission(permissions[0])
            .interceptor(PermissionInterceptor(this, null, null))
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<IPermission>, allGranted: Boolean) {
                    // When allGranted is false the result is only logged: no navigation and no
                    // toast.
                    if (allGranted) {
                        // Opens the print preview with paper_type 1 and the chosen question ids.
                        internalStartActivity(
                            PaperPrintPreviewActivity::class.java,
                            "paper_type" to 1,
                            "ques_ids" to ids
                        )
                    } else {
                        logD("================部分权限被拒绝, " + permissions)
                    }
                }

                override fun onDenied(permissions: MutableList<IPermission>, doNotAskAgain: Boolean) {
                    if (doNotAskAgain) {
                        logD("================权限被永久拒绝, " + permissions)
                    }
                    // Any denial shows the permission toast. A permanent denial is also logged.
                    toastShort(R.string.com_permission_alert)
                }
            })
    }

    private fun initBtn() {
        findViewById<CenterDrawableTextView>(R.id.tv_mine_ques_print).setText(R.string.ques_print_mine_wrong)
        findViewById<CenterDrawableTextView>(R.id.tv_mine_ques_exam).setText(R.string.ques_practice_mine_wrong)
    }

    /**
     * selectMode is set before notifyDataSetChanged so rows redraw in the new mode; the bars, the
     * counter and the title then follow the same flag.
     */
    private fun switchUIMode(select: Boolean) {
        mineWrongAdapter?.selectMode = select
        mineWrongAdapter?.notifyDataSetChanged()
        switchControlBarState(select)
        setTvCount()
        findViewById<SimpleTitleBar>(R.id.title_bar).titleTextView
            .setText(getString(if (select) R.string.ques_print_select_title else R.string.mine_wrong_ques))
    }

    override fun loadData() {
        getPresenter()?.loadData()
    }

    /**
     * Registered because useEventBus returns true. Only eventId 59 is handled.
     */
    @Subscriber
    private fun handelEvent(event: BusEvent) {
        if (event.eventId == BusEvent.EVENT_EXAM_SUBMIT_SUCCESS) {
            // 当前是选择模式时不更新数据
            if (mineWrongAdapter?.selectMode != true) {
                getPresenter()?.mineWrong()
            }
        }
    }

    /**
     * offset 0 replaces the list and any other offset appends. totalShow feeds the counters, while
     * data.total decides paging.
     */
    override fun provideMineWrong(data: MineWrongResp, offset: Int) {
        findViewById<StateLayout>(R.id.stateLayout)?.showContent()
        totalShow = data.totalShow
        mineWrongAdapter?.total = data.total
        if (offset == 0) {
            mineWrongAdapter?.setNewData(data.list)
        } else {
            mineWrongAdapter?.addData(data.list)
        }
        // 已加载数量达到总数则没有更多数据
        if (mineWrongAdapter?.data!!.size >= data.total) {
            mineWrongAdapter?.loadMoreEnd()
            mineWrongAdapter?.setEnableLoadMore(false)
        } else {
            mineWrongAdapter?.loadMoreComplete()
            mineWrongAdapter?.setEnableLoadMore(true)
        }
        // Both action buttons are disabled while the list is empty.
        findViewById<CenterDrawableTextView>(R.id.tv_mine_ques_print).isEnabled = mineWrongAdapter?.data?.isNotEmpty() ?: false
        findViewById<CenterDrawableTextView>(R.id.tv_mine_ques_exam).isEnabled = mineWrongAdapter?.data?.isNotEmpty() ?: false
        setTvCount()
    }

    /**
     * Marks the load-more footer as failed. Already loaded rows stay.
     */
    override fun provideMineWrongError() {
        mineWrongAdapter?.loadMoreFail()
    }

    private var mineWrongAdapter: MineWrongQuesAdapter? = null
    private fun initRV() {
        findViewById<RecyclerView>(R.id.rv_mine_wrong_ques).layoutManager = LinearLayoutManager(this)
        (findViewById<RecyclerView>(R.id.rv_mine_wrong_ques).itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        mineWrongAdapter = MineWrongQuesAdapter()
        mineWrongAdapter?.setEmptyView(ComEmptyView.EmptyViewBuilder(this).setCenterInParentOffset().setIcon(R.drawable.empty_ques_errors).setMsg(R.string.tip_amine_wrong_empty).build())
        // The next page starts at the number of rows already loaded. With 20 rows, offset becomes
        // 20 and mineWrong(false) fetches from there.
        mineWrongAdapter?.setOnLoadMoreListener({
            getPresenter()?.offset = mineWrongAdapter?.data!!.size
            getPresenter()?.mineWrong(false)
        }, findViewById(R.id.rv_mine_wrong_ques))
        // Row clicks and the adapter's child onClick callback both go through handleItemClick, and
        // both ignore clicks while the presenter is null.
        mineWrongAdapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            getPresenter() ?: return@OnItemClickListener
            handleItemClick(position)
        }
        mineWrongAdapter?.onChildClickCallback = object : MineWrongQuesAdapter.OnChildClickCallback {
            override fun onClick(position: Int) {
                getPresenter() ?: return
                handleItemClick(position)
            }

            // The given end is converted with humanToIndex before scrolling.
            override fun onQuickRoll(end: Int) {
                findViewById<RecyclerView>(R.id.rv_mine_wrong_ques).scrollToPosition(humanToIndex(end))
            }
        }
        // A batch toggle is allowed when the position is already batch-selected, which lets it be
        // undone, or when canBatchSelectMore allows it; otherwise that check shows the
        // max-selection toast.
        mineWrongAdapter?.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, _, position ->
            // 批量选择模式选择判题数量
            if (mineWrongAdapter?.let { it.isBatchSelect(position) || canBatchSelectMore(position) } == true) {
                mineWrongAdapter?.handleBatchSelect(position)
                setTvCount()
            }
        }
        findViewById<RecyclerView>(R.id.rv_mine_wrong_ques).adapter = mineWrongAdapter
    }

    private fun handleItemClick(position: Int) {
        // 选择模式下改变选择状态
        if (mineWrongAdapter?.selectMode == true) {
            handleSelect(position)
        } else {
            handleGoResolve(position)
        }
    }

    private fun handleGoResolve(position: Int) {
        // A missing row or question id falls back to 0.
        val quesId = mineWrongAdapter?.data?.get(position)?.quesId ?: 0
        val size = mineWrongAdapter?.data?.size ?: 0
        // limit is the loaded count but at least 100. For example, 30 loaded gives 100 and 150
        // loaded gives 150, so the analysis covers every loaded row.
        QuestionBackRouter
            .AnalyzeBuild(QuesStoreType.STORE_TYPE_MINE_WRONG)
            .packParams(CollectParam(getPresenter()?.subjectId ?: "", limit = size.coerceAtLeast(100), filterType = getPresenter()?.filterType ?: 0))
            .withParams("quesId", quesId)
            .navigation()
    }

    /**
     * Practice uses the same limit rule and the current filterType, packed as a WrongParam.
     */
    private fun handleGoExam() {
        val size = mineWrongAdapter?.data?.size ?: 0
        QuestionBackRouter
            .ExamBuild(QuesStoreType.STORE_TYPE_MINE_WRONG)
            .packParams(WrongParam(getPresenter()?.subjectId ?: "", limit = size.coerceAtLeast(100), filterType = getPresenter()?.filterType ?: 0))
            .navigation()
    }

    /**
     * maxSelect true means the selection is full, so this shows the limit toast and returns false.
     */
    private fun canSelectMore(): Boolean {
        val haveMore = mineWrongAdapter?.maxSelect()?.not() ?: false
        if (!haveMore) {
            toastShort(R.string.ques_print_max_alert)
        }
        return haveMore
    }

    private fun canBatchSelectMore(position: Int): Boolean {
        // A missing adapter counts as unable to select more, so the toast still shows.
        val canBatchSelectMore = mineWrongAdapter?.canBatchSelect(position) ?: false
        if (!canBatchSelectMore) {
            toastShort(R.string.ques_print_max_alert)
        }
        return canBatchSelectMore
    }

    private fun handleSelect(position: Int) {
        // An already selected row can always be deselected. A new selection needs canSelectMore.
        if (mineWrongAdapter?.let { it.isSelect(position) || canSelectMore() } == true) {
            mineWrongAdapter?.handleItemSelect(position)
            setTvCount()
        }
    }

    /**
     * Display total from the last response, used by both counters.
     */
    private var totalShow = 0

    private fun setTvCount() {
        // 选择模式下显示已选数量，否则显示错题总数
        if (mineWrongAdapter?.selectMode == true) {
            // Shows the selected count against totalShow. A missing adapter counts as 0 selected.
            findViewById<TextView>(R.id.tv_wrong_print_count).text =
                String.format(getString(R.string.mine_ques_print_count), (mineWrongAdapter?.calcSelectedCount() ?: 0), totalShow)
        } else {
            // ?.run skips the update if tv_ques_count is not found.
            findViewById<TextView>(R.id.tv_ques_count)?.run {
                setText(String.format(getString(R.string.mine_ques_print_total_count), totalShow))
            }
        }
    }

    /**
     * Kept so that a new mode switch can cancel a slide still running.
     */
    private var switchControlBarStateAnim: Animator? = null
    private fun switchControlBarState(select: Boolean) {
        // The tips banner is shown only in browse mode and only if it holds non-blank text.
        findViewById<TextView>(R.id.tv_filter_tips).isVisible = !select && findViewById<TextView>(R.id.tv_filter_tips).text.isNotBlank()
        switchControlBarStateAnim?.cancel()
        if (select) {
            findViewById<LinearLayout>(R.id.ly_mine_wrong_top_filter).gone()
            findViewById<LinearLayout>(R.id.ly_mine_wrong_print_count).visibleWithAnim()
            findViewById<LinearLayout>(R.id.rl_mine_wrong_print_menu)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ly_mine_wrong_bottom_menu)?.visibility = View.VISIBLE
            // onPreDraw waits for layout, so the height is known. If the print menu sits at
            // translationY 0, it is first pushed down by its own height (for example 120 px) so
            // its slide-in starts off screen.
            findViewById<LinearLayout>(R.id.rl_mine_wrong_print_menu)?.onPreDraw {
                if ((findViewById<LinearLayout>(R.id.rl_mine_wrong_print_menu)?.translationY
                        ?: 0f) == 0f
                ) {
                    findViewById<LinearLayout>(R.id.rl_mine_wrong_print_menu)?.translationY =
                        findViewById<LinearLayout>(R.id.rl_mine_wrong_print_menu)?.height?.toFloat()
                            ?: 0f
                }
                // The bottom menu slides out, then the print menu slides in. The bottom menu is
                // set to GONE only when the animation ends without being cancelled.
                AnimatorSet().apply {
                    playSequentially(
                        AnimatorHelper.createBottomOutAnim(findViewById<LinearLayout>(R.id.ly_mine_wrong_bottom_menu)),
                        AnimatorHelper.createBottomInAnim(findViewById<LinearLayout>(R.id.rl_mine_wrong_print_menu))
                    )
                    addListener(SimpleAnimatorListener {
                        onEnd { _, isCanceled ->
                            if (!isCanceled) {
                                findViewById<LinearLayout>(R.id.ly_mine_wrong_bottom_menu)?.visibility = View.GONE
                            }
                        }
                    })
                }.also {
                    it.start()
                    switchControlBarStateAnim = it
                }
            }
        } else {
            // The reverse of select mode: the print menu slides out and the bottom menu slides
            // back in.
            findViewById<LinearLayout>(R.id.ly_mine_wrong_print_count).gone()
            findViewById<LinearLayout>(R.id.ly_mine_wrong_top_filter).visibleWithAnim()
            findViewById<LinearLayout>(R.id.rl_mine_wrong_print_menu)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ly_mine_wrong_bottom_menu)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ly_mine_wrong_bottom_menu)?.onPreDraw {
                AnimatorSet().apply {
                    playSequentially(
                        AnimatorHelper.createBottomOutAnim(findViewById<LinearLayout>(R.id.rl_mine_wrong_print_menu)),
                        AnimatorHelper.createBottomInAnim(findViewById<LinearLayout>(R.id.ly_mine_wrong_bottom_menu))
                    )
                    addListener(SimpleAnimatorListener {
                        onEnd { _, isCanceled ->
                            if (!isCanceled) {
                                // On a cancelled run the print menu is left visible, because the
                                // next switch cancels and restarts the animation.
                                findViewById<LinearLayout>(R.id.rl_mine_wrong_print_menu)?.visibility = View.GONE
                            }
                        }
                    })
                }.also {
                    it.start()
                    switchControlBarStateAnim = it
                }
            }
        }
    }

    /**
     * Returning true enables event-bus delivery to handelEvent.
     */
    override fun useEventBus(): Boolean {
        return true
    }
}
