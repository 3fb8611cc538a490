/*
 * Shows an AI writing-correction result one paragraph at a time, with a row of paragraph tabs
 * above a list of sentence evaluations. bindData stores the correction bean and the selected
 * paragraph index in the presenter, builds the tabs and fills the list. That presenter state is
 * read by both the tab listener and updateAdapterUI. Picking a tab changes the index, redraws tabs
 * and list, and reports the paragraph's sentences to the host. bindData calls requireView, so the
 * fragment's view must already exist.
 */
package com.elrelio.logic.module.question_v2.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.drawable
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.adapter.AICorrectionAdapter
import com.elrelio.logic.module.question_v2.constracts.WritingCorrectionFragmentPresenter
import com.elrelio.logic.module.question_v2.constracts.WritingCorrectionFragmentView
import com.elrelio.logic.module.question_v2.model.WCAIGenerateTipsLayoutData
import com.elrelio.logic.module.question_v2.model.WCSentenceEvaluationLayoutData
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.service_lib.api.bean.Paragraph
import com.elrelio.service_lib.api.bean.Sentence
import com.elrelio.service_lib.api.bean.SubjectiveBaseCorrectionBean
import com.shizhefei.view.indicator.Indicator
import kotlinx.android.synthetic.main.fragment_writing_one_by_one_correction.view.*

class WritingOneByOneCorrectionFragment :
    BaseMvpFragment<WritingCorrectionFragmentPresenter>(),
    WritingCorrectionFragmentView {

    companion object {
        fun newInstance(): WritingOneByOneCorrectionFragment {
            return WritingOneByOneCorrectionFragment()
        }
    }

    // Built on first use without locking. A sentence tap is acted on only when both indices are
    // non-null and onScrollSentenceBlock is set; the activity scroll happens after that callback
    // runs.
    private val layoutAdapter by lazy(LazyThreadSafetyMode.NONE) {
        AICorrectionAdapter { paragraphIndex, sentenceIndex ->
            if (paragraphIndex != null && sentenceIndex != null) {
                onScrollSentenceBlock?.let {
                    it.invoke(paragraphIndex, sentenceIndex)
                    // Leaves the lambda quietly when the host activity is not a
                    // WritingCorrectionActivity.
                    val writingCorrectionActivity = (activity as? WritingCorrectionActivity) ?: return@AICorrectionAdapter
                    writingCorrectionActivity.scrollSentence(paragraphIndex, sentenceIndex)
                }
            }
        }
    }

    override fun providePresenter(): WritingCorrectionFragmentPresenter {
        return WritingCorrectionFragmentPresenter(this)
    }

    override fun provideViewRes(): Int =
        R.layout.fragment_writing_one_by_one_correction

    override fun initView() {
        requireView().recyclerView.adapter = layoutAdapter
    }

    override fun loadData() {
    }

    override fun useEventBus(): Boolean = false

    // Host-supplied callbacks, null until set; onSelectParagraphBlock replaces the activity
    // fallback used in the tab listener.
    var onScrollSentenceBlock: ((paragraphIndex: Int, sentenceIndex: Int) -> Unit)? = null
    var onSelectParagraphBlock: ((paragraphIndex: Int?, sentenceList: List<Sentence>?) -> Unit)? = null

    /**
     * 外界调用这个方法，来绑定数据
     */
    fun bindData(subjectiveBaseCorrection: SubjectiveBaseCorrectionBean) {
        presenter?.subjectiveBaseCorrection = subjectiveBaseCorrection
        // Selection holds the first paragraph's own paragraphIndex, not a position: with
        // paragraphs indexed 3 and 4 it becomes 3. An empty list falls back to 0.
        presenter?.selectParagraphIndex = subjectiveBaseCorrection.paragraphList.firstOrNull()?.paragraphIndex ?: 0
        setTabView(subjectiveBaseCorrection.paragraphList)
        updateAdapterUI()
        // Hides the tab row when there are no paragraphs to choose from.
        requireView().vp_top.visibility = if (subjectiveBaseCorrection.paragraphList.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun setTabView(tabList: List<Paragraph>) {
        // The adapter marks the tab whose paragraphIndex equals the selection, so tabs and list
        // agree even when indices do not start at 0.
        val adapter = WCIndicatorAdapter(requireContext(), tabs = tabList, selectedParagraphIndex = presenter?.selectParagraphIndex ?: 0)
        requireView().vp_indicator.apply {
            onItemSelectListener = object : Indicator.OnItemSelectListener {
                override fun onItemSelect(selectItemView: View?, select: Int, preSelect: Int) {
                    // select is a tab position, mapped to a paragraphIndex through tabList;
                    // re-tapping the current tab returns early, so the list is not rebuilt or
                    // scrolled.
                    if (presenter?.selectParagraphIndex == tabList[select].paragraphIndex) {
                        return
                    }
                    presenter?.selectParagraphIndex = tabList[select].paragraphIndex
                    adapter.selectedParagraphIndex = presenter?.selectParagraphIndex ?: 0
                    adapter.notifyDataSetChanged()
                    // Sentences of the newly selected paragraph, found by paragraphIndex; null
                    // when no paragraph matches.
                    val sentProps = presenter?.subjectiveBaseCorrection?.paragraphList?.firstOrNull { it.paragraphIndex == presenter?.selectParagraphIndex }?.sentenceList
                    updateAdapterUI()
                    onSelectParagraphBlock?.invoke(presenter?.selectParagraphIndex, sentProps)
                    // The activity is told directly only when no host callback was set.
                    if (onSelectParagraphBlock == null) {
                        val writingCorrectionActivity = activity as? WritingCorrectionActivity
                        writingCorrectionActivity?.selectParagraph(presenter?.selectParagraphIndex, sentProps)
                    }
                    // The list content was replaced, so it is reset to its first row.
                    requireView().recyclerView.scrollToPosition(0)
                }
            }
            setAdapter(adapter)
        }
    }

    private fun updateAdapterUI() {
        val paragrap = presenter?.subjectiveBaseCorrection?.paragraphList
        // With no paragraphs the adapter keeps whatever rows it already had.
        if (paragrap.isNullOrEmpty()) {
            return
        }
        // Turns each sentence of the selected paragraph into an evaluation row; a missing
        // paragraph or null sentenceList yields no rows.
        val items = paragrap.firstOrNull { it.paragraphIndex == presenter?.selectParagraphIndex }?.sentenceList?.map<Sentence, WCSentenceEvaluationLayoutData> {
            WCSentenceEvaluationLayoutData(
                numName = it.sentenceTitle,
                summarize = it.sentenceComment,
                proposal = it.sentenceSuggest,
                paragraphIndex = it.paragraphIndex,
                sentenceIndex = it.sentenceIndex
            )
        } ?: emptyList()
        val itemDatas = arrayListOf<MultiItemEntity>(*items.toTypedArray())
        // The AI-generated notice is always the last row: three sentences give four items, no
        // sentences give just this one.
        itemDatas.add(WCAIGenerateTipsLayoutData("本页评语内容由AI生成"))
        layoutAdapter.setNewData(presenter?.subjectiveBaseCorrection?.quesId, presenter?.subjectiveBaseCorrection?.historyId, itemDatas)
    }

    // Builds one text tab per paragraph; after changing selectedParagraphIndex the caller must
    // call notifyDataSetChanged for tabs to restyle.
    class WCIndicatorAdapter(
        private val context: Context,
        private val tabs: List<Paragraph>,
        var selectedParagraphIndex: Int = 0
    ) : Indicator.IndicatorAdapter() {

        override fun getCount(): Int {
            return tabs.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A recycled TextView is reused; a new one is built and laid out only when none is
            // supplied.
            var list = (convertView as? TextView)
            if (list == null) {
                list = TextView(context)
                list.textSize = 14f
                list.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                list.setPadding(14.dp, 6.dp, 14.dp, 6.dp)
                list.gravity = Gravity.CENTER
                val params = list.layoutParams as ViewGroup.MarginLayoutParams
                params.rightMargin = 12.dp
            }
            list.text = tabs[position].paragraphTitle
            // Only the first tab gets a left margin, so the row starts indented while the gaps
            // between tabs come from rightMargin.
            (list.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin = if (position == 0) 10.dp else 0
            // Colors are set on every call, new or recycled, so each tab reflects the current
            // selection.
            if (tabs[position].paragraphIndex == selectedParagraphIndex) {
                list.background = context.drawable(R.drawable.shape_blue_round_corner_btn_bg)
                list.setTextColor(context.color(R.color.white))
            } else {
                list.background = context.drawable(R.drawable.shape_circle_white)
                list.setTextColor(context.color(R.color.mba_primary_text_color))
            }
            return list
        }
    }
}
