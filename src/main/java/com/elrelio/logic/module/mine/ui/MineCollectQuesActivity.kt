/*
 * Shows the user's collected questions as a paged list, lets them start a practice session from
 * it, and lets them pick questions to print. The activity reads the subject and knowledge ids into
 * the presenter, and the presenter calls back into provideMineCollect, collectSpecialTree and
 * viewTips. Two modes share mineCollectAdapter.selectMode: browsing, where tapping a row opens its
 * analysis, and select mode, where taps toggle print selection. switchUIMode flips that flag and
 * swaps the bottom bars. The presenter and adapter are the shared state that every handler reads.
 */
package com.elrelio.logic.module.mine.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.elneren.common.util.logD
import com.elneren.common.util.click
import com.elneren.common.util.toastShort
import com.elneren.common.util.permissions.PermissionInterceptor
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.adapter.MineCollectAdapter
import com.elrelio.logic.module.mine.constracts.MineCollectQuesPresenter
import com.elrelio.logic.module.mine.constracts.MineCollectQuesView
import com.elrelio.logic.module.mine.dialog.knowledgeFilterDialog
import com.elrelio.logic.module.question.adapter.CustomQuesSettingAdapter
import com.elrelio.logic.module.question.ui.PaperPrintPreviewActivity
import com.elrelio.logic.module.question_v2.model.CollectParam
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionBackRouter
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.service_lib.api.bean.KnowSpecialTree
import com.elrelio.service_lib.api.bean.MineCollectResp

import kotlin.LazyThreadSafetyMode

import kotlinx.android.synthetic.main.activity_mine_collect_ques.*

import per.goweii.anylayer.utils.AnimatorHelper

@ViewSourceAnnotation(name = "我的收藏")
class MineCollectQuesActivity: BaseMvpActivity<MineCollectQuesPresenter>(), MineCollectQuesView {
    /**
     * Created in initRV and null before it runs, so every use goes through a safe call; its
     * selectMode flag decides what clicks, back presses and onResume do.
     */
    private var mineCollectAdapter: MineCollectAdapter? = null


    /**
     * Holds the knowledge tree from collectSpecialTree; the filter dialog edits its data in place.
     */
    private val specialAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CustomQuesSettingAdapter(false)
    }
    /**
     * Built once on first use. Its confirm callback sends the adapter's current data to
     * refreshMineCollect, so the filter choice is read from specialAdapter and not passed in.
     */
    private val specialDialog by lazy(LazyThreadSafetyMode.NONE) {
        knowledgeFilterDialog(specialAdapter) {
            presenter?.refreshMineCollect(specialAdapter.data)
        }
    }

    override fun providePresenter(): MineCollectQuesPresenter = MineCollectQuesPresenter(this)
    companion object {
        const val PARAM_KNOW_ID = "know_id"
        const val PARAM_SUBJECT_ID = "subject_id"
        const val PARAM_SUB_KNOW_ID = "sub_know_id"
    }
    /**
     * Copies the router extras onto the presenter, which needs them before it makes its first
     * request.
     */
    override fun parseParam() {
        super.parseParam()
        presenter?.subjectId = routerParam(PARAM_SUBJECT_ID)
        presenter?.knowId = routerParam(PARAM_KNOW_ID)
        presenter?.subKnowId = routerParam(PARAM_SUB_KNOW_ID)
    }

    override fun provideViewRes(): Int = R.layout.activity_mine_collect_ques

    override fun useEventBus(): Boolean = false

    override fun finalSetup() {

    }

    override fun initView() {
        tv_filter_tips.background = ShapeBuilder().apply {
            corner(4f)
            solid("#FFF6F0")
        }.build()
        tv_know_filter.background = ShapeBuilder().apply {
            solid("#F0F2F4")
            corner(6f)
        }.build()
        initBtn()
        initRV()

        title_bar.leftIconView click {
            onBackPressed()
        }
        
        // Only asks the presenter for the tree; the dialog opens later, when collectSpecialTree is
        // called back.
        tv_know_filter click {
            presenter?.collectSpecialTree()
        }

        // 点击开始练习
        tv_mine_ques_exam click {
            // A practice run needs at least one loaded question; an empty or not-yet-loaded list
            // shows a toast instead of navigating.
            if (presenter==null) return@click
            if ((mineCollectAdapter?.data?.size ?: 0) <= 0){
                toastShort(R.string.ques_no_mine_collect_alert)
            } else {
                handleGoExam()
            }
        }


        // Print starts by entering select mode; the actual print goes through tv_print once
        // questions are chosen.
        tv_mine_ques_print click {
            switchUIMode(true)
        }

        // Clears the selection but stays in select mode, then refreshes the "selected/total"
        // label.
        tv_clear click {
            mineCollectAdapter?.resetState()
            setTvCount()
        }

        tv_print click {
            mineCollectAdapter?.apply {
                // An empty id array blocks navigation with a toast, so the preview screen never
                // gets an empty selection.
                selectIds().let {
                    if (it.isEmpty())
                        toastShort(R.string.mine_ques_print_not_select_toast)
                    else {
                        printQues(it)
                    }
                }
            }
        }
    }


    /**
     * In select mode, back leaves select mode and drops the selection instead of closing the
     * screen; only in browse mode does it finish the activity.
     */
    override fun onBackPressed() {
        if (mineCollectAdapter?.selectMode == true){
            mineCollectAdapter?.apply {
                selectMode = false
                resetState()
            }
            switchUIMode(false)
        } else {
            super.onBackPressed()
        }
    }

    private fun initBtn() {
        tv_mine_ques_print.setText(R.string.ques_print_mine_collect)
        tv_mine_ques_exam.setText(R.string.ques_practice_mine_collect)
    }

    /**
     * Asks for external-storage write permission first and opens the print preview only when every
     * requested permission is granted, passing paper_type 2 and the chosen ids.
     */
    private fun printQues(quesIds: Array<String>) {
        XXPermissions.with(this)
            .permission(PermissionLists.getWriteExternalStoragePermission())
            .interceptor(PermissionInterceptor(this, null, null))
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<IPermission>, allGranted: Boolean) {
                    if (allGranted) {
                        internalStartActivity(
                            this@MineCollectQuesActivity,
                            PaperPrintPreviewActivity::class.java,
                            arrayOf("paper_type" to 2, "ques_ids" to quesIds)
                        )
                    } else {
                        logD("================部分权限被拒绝, $permissions")
                    }
                }

                // Every denial shows the same toast; a permanent denial is only logged in
                // addition.
                override fun onDenied(permissions: List<IPermission>, doNotAskAgain: Boolean) {
                    if (doNotAskAgain) {
                        logD("================权限被永久拒绝, $permissions")
                    }
                    toastShort(R.string.com_permission_alert)
                }
            })
    }

    /**
     * Last total reported by the presenter, used for the count labels; it can be larger than the
     * number of rows loaded so far.
     */
    private var totalCount = 0
    /**
     * Redraws every row because each row's look depends on selectMode, then swaps the bars and
     * relabels the count.
     */
    private fun switchUIMode(selectMode: Boolean) {
        mineCollectAdapter?.apply {
            this.selectMode = selectMode
            notifyDataSetChanged()
        }
        switchControlBarState(selectMode)
        setTvCount()
    }

    override fun loadData() {
        presenter?.mineCollect()
    }

    override fun onResume() {
        super.onResume()
        // Skipped in select mode, because a reload would replace the list and lose the user's
        // selection.
        if (mineCollectAdapter?.selectMode != true) presenter?.mineCollect()
    }

    /**
     * Called once per page. An offset of 0 replaces the list and any other offset appends to it.
     * For example, with total 45 and a page size of 20, the loaded size goes 20, 40, 45; at 45 the
     * size is at least the total, so loading more is ended and turned off.
     */
    override fun provideMineCollect(data: MineCollectResp, offset: Int) {
        // 隐藏加载
        stateLayout?.showContent()

        totalCount = data.total
        mineCollectAdapter?.apply {
            total = data.total
            // 设置数据
            if (offset == 0) setNewData(data.list) else addData(data.list)
            // 完成加载更多
            if (this.data!!.size >= data.total) {
                loadMoreEnd()
                setEnableLoadMore(false)
            }else{
                loadMoreComplete()
                setEnableLoadMore(true)
            }
        }

        // Both buttons follow whether any rows are loaded, so an empty result disables print and
        // practice.
        tv_mine_ques_print.isEnabled = !mineCollectAdapter?.data.isNullOrEmpty()
        tv_mine_ques_exam.isEnabled = !mineCollectAdapter?.data.isNullOrEmpty()

        setTvCount()
    }

    override fun collectSpecialTree(collectSpecialTreeList: List<KnowSpecialTree>) {
        specialAdapter.setNewData(collectSpecialTreeList)
        specialDialog.show()
    }

    override fun viewTips(name: String) {
        // A blank name hides the tip; switchControlBarState later reads this same text to decide
        // whether to show it again.
        tv_filter_tips.visibility = if (name.isNotBlank()) View.VISIBLE else View.GONE
        tv_filter_tips.text = name
    }

    private fun initRV() {
        rv_mine_wrong_ques.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mineCollectAdapter = MineCollectAdapter().apply {
            // 空视图
            setEmptyView(
                ComEmptyView.EmptyViewBuilder(this@MineCollectQuesActivity)
                    .setCenterInParentOffset()
                    .setIcon(R.drawable.empty_ques_collect)
                    .setMsg(R.string.tip_mine_collect_empty)
                    .build()
            )
            // The next page starts at the number of rows already loaded, and mineCollect(false)
            // requests it; provideMineCollect then appends it because the offset is not 0.
            setOnLoadMoreListener({
                presenter?.offset = mineCollectAdapter?.data!!.size
                presenter?.mineCollect(false)
            }, rv_mine_wrong_ques)

            setOnItemClickListener { adapter, view, position ->
                if (presenter == null) return@setOnItemClickListener
                handleItemClick(position)
            }

            // Row and child clicks share handleItemClick, so both follow the current mode.
            onChildClickCallback = object : MineCollectAdapter.OnChildClickCallback {
                override fun onClick(position: Int) {
                    if (presenter == null) return
                    handleItemClick(position)
                }

                override fun onQuickRoll(position: Int) {
                    // The position is converted with humanToIndex before scrolling.
                    rv_mine_wrong_ques.scrollToPosition(humanToIndex(position))
                }
            }

            setOnItemChildClickListener { adapter, view, position ->
                if (mineCollectAdapter != null && mineCollectAdapter!!.run { isBatchSelect(position) || canBatchSelectMore(position) }) {
                    // Reached only when the position is already batch-selected or
                    // canBatchSelectMore allows it; a refusal shows the max-selection toast there.
                    mineCollectAdapter!!.handleBatchSelect(position)
                    setTvCount()
                }
            }
        }
        rv_mine_wrong_ques.adapter = mineCollectAdapter
    }

    /**
     * The mode flag chooses the outcome: toggle selection in select mode, open the analysis
     * otherwise.
     */
    private fun handleItemClick(position: Int) {
        if (mineCollectAdapter?.selectMode == true) {
            handleSelect(position)
        } else {
            handleGoResolve(position)
        }
    }

    private fun handleGoResolve(position: Int) {
        // A position outside the loaded data gives null and falls back to quesId 0.
        val quesId = mineCollectAdapter?.data?.get(position)?.quesId ?: 0
        // param2 is at least 100. With 30 rows loaded it is 100; with 150 rows it is 150.
        QuestionBackRouter.AnalyzeBuild(QuesStoreType.STORE_TYPE_MINE_COLLECT)
            .packParams(CollectParam(presenter?.subjectId?:"", limit = Math.max(mineCollectAdapter?.data?.size ?: 0, 100)))
            .withParams("quesId", quesId)
            .navigation()
    }

    /**
     * Uses the same CollectParam rule as handleGoResolve, but without a starting question id.
     */
    private fun handleGoExam() {
        QuestionBackRouter.ExamBuild(QuesStoreType.STORE_TYPE_MINE_COLLECT)
            .packParams(CollectParam(presenter?.subjectId?:"", limit = Math.max(mineCollectAdapter?.data?.size ?: 0, 100)))
            .navigation()
    }

    /**
     * No adapter counts as "cannot select". A refusal, from the adapter or from a missing adapter,
     * shows the max-selection toast.
     */
    private fun canSelectMore(): Boolean {
        val canSelect = mineCollectAdapter?.run { !maxSelect() } ?: false

        if (canSelect.not()) {
            toastShort(R.string.ques_print_max_alert)
        }

        return canSelect
    }

    /**
     * Works like canSelectMore, but asks the adapter about a batch starting at this position.
     */
    private fun canBatchSelectMore(position: Int): Boolean {
        val canSelect = mineCollectAdapter?.run { canBatchSelect(position)  } ?: false

        if (canSelect.not()) {
            toastShort(R.string.ques_print_max_alert)
        }

        return canSelect
    }

    private fun handleSelect(position: Int) {
        mineCollectAdapter?.apply {
            // An already selected item can always be toggled off; a new item is added only if the
            // limit allows, and canSelectMore shows the toast when it does not.
            if (isSelect(position) || canSelectMore()) {
                handleItemSelect(position)
                setTvCount()
            }
        }
    }

    private fun setTvCount() {
        // Select mode shows "selected of total"; browse mode shows only the total, on a different
        // view.
        if (mineCollectAdapter?.selectMode == true) {
            tv_wrong_print_count.text =
                String.format(getString(R.string.mine_ques_print_count), mineCollectAdapter?.calcSelectedCount() ?: 0, totalCount)
        } else {
            tv_ques_count?.text = String.format(getString(R.string.mine_ques_print_total_count), totalCount)
        }
    }

    private fun switchControlBarState(selectMode: Boolean) {
        // The filter tip is hidden in select mode and shown again later only if viewTips left
        // non-blank text.
        tv_filter_tips.visibility = if (selectMode || tv_filter_tips.text.isNullOrBlank()) View.GONE else View.VISIBLE
        if (selectMode) {
            ly_mine_wrong_top_filter.gone()
            ly_mine_wrong_print_count.visibleWithAnim()
            rl_mine_wrong_print_menu?.visibility = View.VISIBLE
            ly_mine_wrong_bottom_menu?.visibility = View.VISIBLE
            // Runs after layout so the menu height is known. A menu still at translationY 0 is
            // first pushed down by its own height, so it can slide in from below.
            rl_mine_wrong_print_menu?.onPreDraw {
                if (rl_mine_wrong_print_menu?.translationY == 0f) rl_mine_wrong_print_menu?.apply {
                    translationY = rl_mine_wrong_print_menu?.height?.toFloat() ?: 0f
                }
                AnimatorSet().apply {
                    // Plays in order, with the current bar sliding out before the other slides in;
                    // both bars are set visible first so both animations can be seen.
                    playSequentially(
                        AnimatorHelper.createBottomOutAnim(ly_mine_wrong_bottom_menu),
                        AnimatorHelper.createBottomInAnim(rl_mine_wrong_print_menu)
                    )
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        // The outgoing bar is hidden only at the end, so it does not vanish
                        // partway through the slide.
                        override fun onAnimationEnd(animation: Animator) {
                            ly_mine_wrong_bottom_menu?.visibility = View.GONE
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                }.start()
            }
        } else {
            ly_mine_wrong_print_count.gone()
            ly_mine_wrong_top_filter.visibleWithAnim()
            rl_mine_wrong_print_menu?.visibility = View.VISIBLE
            ly_mine_wrong_bottom_menu?.visibility = View.VISIBLE
            // Leaving select mode runs the same two-step slide in reverse: the print menu slides
            // out, then the bottom menu slides back in.
            ly_mine_wrong_bottom_menu?.onPreDraw {
                AnimatorSet().apply {
                    playSequentially(
                        AnimatorHelper.createBottomOutAnim(rl_mine_wrong_print_menu),
                        AnimatorHelper.createBottomInAnim(ly_mine_wrong_bottom_menu)
                    )
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        // The print menu is hidden once its slide-out finishes, which leaves only
                        // the browse bar showing.
                        override fun onAnimationEnd(animation: Animator) {
                            rl_mine_wrong_print_menu?.visibility = View.GONE
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                }.start()
            }
        }
    }

}
