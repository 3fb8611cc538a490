/*
 * Shows the AI polish of a whole essay. bindData splits the polished text into its first line and
 * the remainder, then wraps them with the summary in one optimize row followed by an AI notice
 * row. These rows go to a lazily created AICorrectionAdapter, together with the question and
 * history ids passed in.
 */
package com.elrelio.logic.module.question_v2.ui

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.adapter.AICorrectionAdapter
import com.elrelio.logic.module.question_v2.constracts.WritingCorrectionFragmentPresenter
import com.elrelio.logic.module.question_v2.constracts.WritingCorrectionFragmentView
import com.elrelio.logic.module.question_v2.model.WCAIGenerateTipsLayoutData
import com.elrelio.logic.module.question_v2.model.WCOptimizeLayoutData
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.service_lib.api.bean.Optimize

import kotlin.LazyThreadSafetyMode

// 写作AI批改 - 全文
class WritingFullTextPolishFragment : BaseMvpFragment<WritingCorrectionFragmentPresenter>(), WritingCorrectionFragmentView{

    override fun providePresenter() = WritingCorrectionFragmentPresenter(this)
    override fun useEventBus() = false
    override fun provideViewRes() = R.layout.fragment_writing_full_text_polish

    override fun initView() {
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = layoutAdapter
    }

    override fun loadData() {

    }


    /**
     * 配置数据
     */
    fun bindData(quesId: Int?, historyId: Int?, optimize: Optimize?) {
        // A null optimize returns early and leaves the adapter's current rows unchanged.
        optimize?:return
        // limit = 2 splits only at the first newline, so "T\nA\nB" gives "T" and "A\nB". Text
        // without a newline leaves the second part empty, and null content leaves both parts
        // empty.
        val split = optimize?.optimizeContent?.split("\n", limit = 2)
        val dataList = arrayOf<MultiItemEntity>(
            WCOptimizeLayoutData(optimize.optimizeSummary, split?.firstOrNull()?:"", split?.getOrNull(1)?:""),
            WCAIGenerateTipsLayoutData("本页评语及润色内容由AI生成")
        )

        // The array is spread into an ArrayList to pass to setNewData.
        val list = arrayListOf(*dataList)
        layoutAdapter.setNewData(quesId, historyId, list)
    }

    private val layoutAdapter by lazy(LazyThreadSafetyMode.NONE) { AICorrectionAdapter() }

    companion object {
        fun newInstance() = WritingFullTextPolishFragment().apply { }
    }
}
