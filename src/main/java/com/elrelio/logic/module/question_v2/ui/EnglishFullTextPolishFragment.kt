/*
 * Turns a polished-text result into list items for the correction adapter. bindData splits the
 * text into lines, picks a layout by line count, always appends an AI-generated notice, and passes
 * the presenter's question and history ids along with the items.
 */
package com.elrelio.logic.module.question_v2.ui

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.adapter.AICorrectionAdapter
import com.elrelio.logic.module.question_v2.constracts.WritingCorrectionFragmentPresenter
import com.elrelio.logic.module.question_v2.constracts.WritingCorrectionFragmentView
import com.elrelio.logic.module.question_v2.model.WCAIGenerateTipsLayoutData
import com.elrelio.logic.module.question_v2.model.WCEnglishOptimizeLayoutData
import com.elrelio.logic.module.question_v2.model.WCOptimizeLayoutData
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.service_lib.api.bean.Optimize

class EnglishFullTextPolishFragment : BaseMvpFragment<WritingCorrectionFragmentPresenter>(),
    WritingCorrectionFragmentView {

    /**
     * Created on first use without synchronization, so it must only be touched from one thread.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) { AICorrectionAdapter() }

    companion object {
        fun newInstance(): EnglishFullTextPolishFragment {
            return EnglishFullTextPolishFragment()
        }
    }


    override fun providePresenter(): WritingCorrectionFragmentPresenter {
        return WritingCorrectionFragmentPresenter(this)
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    override fun loadData() {

    }

    override fun useEventBus(): Boolean {
        return false
    }

    fun bindData(optimizeBean: Optimize?) {
        // A null result returns early and leaves whatever the adapter already shows.
        if (optimizeBean == null) return
        // Blank lines are dropped before counting, so "a\n\nb" gives two lines. A null text gives
        // an empty list and falls through to the short layout with empty strings.
        val originContent = optimizeBean.optimizeContent?.split("\n")?.filter { !it.isBlank() }
            ?: kotlin.collections.emptyList()
        // Longer texts split into first line, body and the last two lines
        val items = if (originContent.size > 3) {
            // For five lines [a,b,c,d,e], the item gets a as the opening, "b\nc" as the body, then
            // d and e. With exactly four lines the body is just the second line.
            arrayListOf<MultiItemEntity>(
                WCEnglishOptimizeLayoutData(
                    optimizeBean.optimizeSummary,
                    originContent.firstOrNull()?.trim() ?: "",
                    originContent.filterIndexed { index, s ->
                        index != 0 && index != originContent.lastIndex && index != originContent.lastIndex - 1
                    }.filter { !it.isBlank() }.joinToString("\n"),
                    originContent.getOrNull(originContent.lastIndex - 1)?.trim() ?: "",
                    originContent.getOrNull(originContent.lastIndex)?.trim() ?: ""
                )
            )
        } else {
            // Three lines or fewer: the first line stays untrimmed and the rest are joined with
            // newlines. With a single line the body is empty.
            arrayListOf<MultiItemEntity>(
                WCOptimizeLayoutData(
                    optimizeBean.optimizeSummary,
                    originContent.firstOrNull() ?: "",
                    originContent.filterIndexed { index, s -> index != 0 }
                        .joinToString("\n"),
                    false
                )
            )
        }
        // The notice is added after either layout, so it is always the last item.
        items.add(WCAIGenerateTipsLayoutData("本页评语及润色内容由AI生成"))
        // If there is no presenter, both ids are passed as null while the items are still set.
        adapter.setNewData(
            presenter?.subjectiveBaseCorrection?.quesId,
            presenter?.subjectiveBaseCorrection?.historyId,
            items
        )
    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_writing_full_text_polish
    }
}
