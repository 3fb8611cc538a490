/*
 * Shows an estimated-score header above a list of knowledge-point mastery items for one subject,
 * and routes taps on those items to detail pages. newInstance stores the subject id and a
 * horizontal anchor in the arguments. The presenter is built from that subject id, fetches the
 * tree in loadData, and reports back through provideKnowSpecial and providePredictScore. Taps go
 * through jumpDetails, which either asks the presenter for a trend check that ends in
 * showTipsDialog or navigates directly. Both paths record firstPos before leaving, and the next
 * list reload scrolls back to that position.
 */
package com.elrelio.logic.module.question_v2.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.elneren.common.ext.dp
import com.elneren.common.ext.orZero
import com.elneren.common.util.toastLong
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.adapter.StudySituationAdapter
import com.elrelio.logic.module.question_v2.constracts.SSAFragmentPresenter
import com.elrelio.logic.module.question_v2.constracts.SSAFragmentView
import com.elrelio.logic.module.question_v2.dialog.SSATipsMsgDialog
import com.elrelio.logic.module.question_v2.utils.ESEntity
import com.elrelio.logic.module.question_v2.utils.ESKnowSpecial
import com.elrelio.logic.module.question_v2.utils.EstimateScore
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.widget.CornerTriangleTipsView
import com.elrelio.logic.sys.widget.CustomTextView
import com.elrelio.service_lib.api.bean.SSADegreeTrendResult
import com.misalix.router.RouterRegex
import kotlinx.android.synthetic.main.fragment_ssa.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.simple.eventbus.Subscriber

/**
 * 预估分 & 知识点掌握度
 */
class SubjectSpecialScoreFragment :
    BaseMvpFragment<SSAFragmentPresenter>(),
    SSAFragmentView,
    EstimateScore {
    companion object {
        const val PARAM_SUBJECT = "subject_id"
        const val PARAM_X = "x"

        /**
         * Arguments are read back later: the subject id by the presenter, jumpDetails and
         * goDetails, and x by loadData to place the tips triangle.
         */
        @JvmStatic
        fun newInstance(subject: Int, x: Float): SubjectSpecialScoreFragment {
            val instance = SubjectSpecialScoreFragment()
            val bundle = Bundle()
            bundle.putInt(PARAM_SUBJECT, subject)
            bundle.putFloat(PARAM_X, x)
            instance.arguments = bundle
            return instance
        }
    }

    /**
     * Inflated without a parent, so it has no layout params until the adapter adds it as a header.
     */
    private val headerView: View by lazy {
        View.inflate(activity, R.layout.view_ssa_head, null)
    }

    private val ssAdapter: StudySituationAdapter by lazy {
        StudySituationAdapter().apply {
            onItemLeftCallBack = {
                jumpDetails(it)
            }
            // Only ESKnowSpecial rows whose itemType is 2 open details from a whole-row click.
            setOnItemClickListener { _, _, position ->
                val entity = data[position]
                if (entity !is ESKnowSpecial) return@setOnItemClickListener
                if (entity.itemType != 2) return@setOnItemClickListener
                jumpDetails(entity)
            }
            // An item with sub-items opens details only from its score-detail or parent-undulate
            // views, so its other child views can do other work, such as expanding. An item
            // without sub-items opens details from any child view.
            setOnItemChildClickListener { _, view, position ->
                if (position == -1) return@setOnItemChildClickListener

                val entity = data[position]
                if (entity !is ESKnowSpecial) return@setOnItemChildClickListener

                val hasSubItem = entity.hasSubItem()
                if (hasSubItem && (view.id == R.id.tv_score_detail || view.id == R.id.tv_parent_score_undulate)) {
                    jumpDetails(entity)
                }
                if (!hasSubItem) {
                    jumpDetails(entity)
                }
            }
            addHeaderView(headerView)
            // The instance check skips the 16dp bottom margin when the header's params are not
            // margin params.
            val layoutParams = headerView.layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.bottomMargin = 16.dp
            }
        }
    }
    /**
     * The cast assumes initView has already installed a LinearLayoutManager.
     */
    private val manager: LinearLayoutManager by lazy {
        recyclerview.layoutManager as LinearLayoutManager
    }

    override fun provideViewRes(): Int = R.layout.fragment_ssa

    override fun providePresenter(): SSAFragmentPresenter {
        // Without arguments the presenter falls back to subject 1.
        return SSAFragmentPresenter(
            arguments?.getInt(PARAM_SUBJECT) ?: 1,
            this
        )
    }

    override fun initView() {
        recyclerview.layoutManager = LinearLayoutManager(requireContext())
        recyclerview.adapter = ssAdapter
    }

    override fun loadData() {
        // Without arguments nothing is fetched and the triangle is not positioned.
        arguments?.also {
            presenter?.fetchSpecialTree()
            updateHeadX(it.getFloat(PARAM_X))
        }
    }

    fun sortSpecialTree() {
        presenter?.sortSpecialTree()
    }

    private fun updateHeadX(x: Float){
        val tipsView = headerView.findViewById<CornerTriangleTipsView>(R.id.tips_view)
        tipsView?.postTriangleAnchorX(x)
    }
    /**
     * Rows are matched by knowledgeId, so expansion survives a reload. If id 7 was expanded and
     * now sits at data index 3, position 3 plus headerLayoutCount (1) = 4 is expanded.
     */
    override fun provideKnowSpecial(data: MutableList<ESKnowSpecial>) {
        val expendList = arrayListOf<Int>()
        ssAdapter.data.forEach {
            if (it is ESKnowSpecial && it.isExpanded) {
                expendList.add(it.knowledgeId)
            }
        }
        ssAdapter.setNewData(data as MutableList<com.chad.library.adapter.base.entity.MultiItemEntity>)
        // Expansion and scrolling are posted so they run after the adapter has applied the new
        // data.
        recyclerview.post {
            expendList.forEach {
                val p = data.indexOfFirst { special ->
                    it == special.knowledgeId
                }
                if (p != -1) {
                    ssAdapter.expand(p + ssAdapter.headerLayoutCount, false, true)
                }
            }
            recyclerview.scrollToPosition(
                firstPos
            )
        }
    }


    /**
     * A null entity shows "--" as the score, and the question-count progress text is set in both
     * cases.
     */
    override fun providePredictScore(entity: ESEntity?, progress: String, aiDiagnoseShow: Boolean?) {
        entity?.also {
            headerView.findViewById<CustomTextView>(R.id.tv_score_value).text = it.formatScore()
            val tvScoreUndulate = headerView.findViewById<TextView>(R.id.tv_score_undulate)
            it.show(tvScoreUndulate)
        } ?: run {
            headerView.findViewById<CustomTextView>(R.id.tv_score_value).text = "--"
        }
        headerView.findViewById<TextView>(R.id.tv_ques_count).text = progress
    }
    override fun showTipsDialog(knowledgeId: Long, result: SSADegreeTrendResult) {
        // The dialog's callback opens examUrl and records the scroll position for the next reload.
        SSATipsMsgDialog(requireContext(), result.examCnt) {
            MbaRouter.routerWithUrl(result.examUrl)
            firstPos = manager.findFirstCompletelyVisibleItemPosition()
        }.show()
    }

    override fun goDetails(knowledgeId: String) {
        MbaRouter.router(
            RouterRegex.QUES_KNOW_DEGREE_DETAIL,
            "knowSpecialId" to knowledgeId,
            "subjectId" to orZero(arguments?.getInt(PARAM_SUBJECT))
        )
        firstPos = manager.findFirstCompletelyVisibleItemPosition()
    }
    /**
     * Starts at 0, so the first reload scrolls to the top.
     */
    internal var firstPos: Int = 0

    private fun jumpDetails(item: ESKnowSpecial) {
        // Items whose degree is disabled are stopped with a toast, and which message appears
        // depends on the item's subject group.
        if (!item.degreeEnable && item.isLogicAndMath()) {
            toastLong("暂不支持计算掌握度")
            return
        }
        if (!item.degreeEnable && item.isEnglishAndWrite()) {
            toastLong("暂不支持计算预估分")
            return
        }
        val subjectId = arguments?.getInt(PARAM_SUBJECT)
        // Subjects 1 and 2 go through the presenter's trend check first. Other subjects, including
        // missing arguments, go straight to the detail page.
        if (subjectId == 1 || subjectId == 2) {
            // 1.加载弹窗
            presenter?.degreeTrendCheck(item.knowledgeId.toLong())
        } else {
            // 2.跳转页面
            goDetails(item.knowledgeId.toString())
        }
    }

    @Subscriber
    private fun handleEvent(event: BusEvent) {
        when (event.eventId) {
            // Event 59 waits five seconds off the main thread and then refreshes on the main
            // thread. lifecycleScope cancels the pending refresh if the fragment is destroyed.
            BusEvent.EVENT_EXAM_SUBMIT_SUCCESS -> {
                lifecycleScope.launch(Dispatchers.IO) {
                    delay(5000L)
                    withContext(Dispatchers.Main){
                        presenter?.refreshSpecialTree()
                    }
                }

            }
        }
    }
    override fun useEventBus(): Boolean = true
}
