/*
 * Shows an essay correction one paragraph at a time, with a scrollable tab strip of paragraphs
 * above a list of sentence evaluations for the selected one. bindData stores the correction bean
 * in the presenter and selects the first paragraph's index list, then builds the tabs and fills
 * the list. The presenter's paragraph index list is the shared selection state that the tab
 * adapter, the list builder and the selection callbacks all read. Picking a tab updates that
 * state, redraws tabs and list, and reports the new selection outward. initView must run before
 * bindData, because bindData fills the adapter that initView attaches.
 */
package com.elrelio.logic.module.question_v2.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.color
import com.elneren.common.ext.drawable
import com.elneren.common.ext.dp
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.adapter.AICorrectionAdapter
import com.elrelio.logic.module.question_v2.constracts.WritingCorrectionFragmentPresenter
import com.elrelio.logic.module.question_v2.constracts.WritingCorrectionFragmentView
import com.elrelio.logic.module.question_v2.model.WCAIGenerateTipsLayoutData
import com.elrelio.logic.module.question_v2.model.WCSentenceEvaluationLayoutData
import com.elrelio.logic.module.question_v2.model.WC_LAYOUT_SENTENCE_EVALUATION_ITEM_TYPE_ENGLISH
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.service_lib.api.bean.Paragraph
import com.elrelio.service_lib.api.bean.SubjectiveBaseCorrectionBean
import com.shizhefei.view.indicator.Indicator
import com.shizhefei.view.indicator.ScrollIndicatorView

class EnglishOneByOneCorrectionFragment: BaseMvpFragment<WritingCorrectionFragmentPresenter>(), WritingCorrectionFragmentView {
    companion object {
        fun newInstance(): EnglishOneByOneCorrectionFragment {
            return EnglishOneByOneCorrectionFragment()
        }
    }

    private val layoutAdapter by lazy(LazyThreadSafetyMode.NONE) { AICorrectionAdapter() }

    /**
     * A tab is drawn as selected when its paragraphIndexList equals selectedParagraphIndex by list
     * equality, so two tabs with the same index list would both be highlighted. Callers change
     * selectedParagraphIndex and then call notifyDataSetChanged to redraw.
     */
    class WCIndicatorAdapter(private val context: Context, private val tabs: List<Paragraph>, var selectedParagraphIndex: List<Int>): Indicator.IndicatorAdapter(){
        override fun getCount(): Int = tabs.size

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A recycled TextView is reused, with its title, first-tab margin and the selected or
            // unselected styling below applied again for every position.
            var textView = when (convertView) {
                is TextView -> {
                    convertView.apply {
                        text = tabs[position].paragraphTitle
                        (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin = if (position == 0) 10.dp else 0
                    }
                }
                else-> {
                    TextView(context).apply {
                        textSize = 14f
                        text = tabs[position].paragraphTitle
                        layoutParams = ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        setPadding((14).dp, (6).dp, (14).dp, (6).dp)
                        gravity = Gravity.CENTER
                        (layoutParams as ViewGroup.MarginLayoutParams).apply {
                            rightMargin = 12.dp
                            // Only the first tab gets a left margin, so the strip starts 10dp in
                            // while the tabs are spaced by their 12dp right margins.
                            leftMargin = if (position == 0) 10.dp else 0
                        }
                    }
                }
            }
            if (tabs[position].paragraphIndexList == selectedParagraphIndex) {
                textView.apply {
                    background =
                        context.drawable(R.drawable.shape_blue_round_corner_btn_bg)
                    setTextColor(context.color(R.color.white))
                }
            } else {
                textView.background = context.drawable(R.drawable.shape_circle_white)
                textView.setTextColor(context.color(R.color.mba_primary_text_color))
            }

            return textView
        }

    }
    /**
     * Receives the new selection when a tab changes; if it is null, the host
     * EnglishCorrectionActivity is told instead.
     */
    var onSelectParagraphBlock: ((List<Int>?) -> Unit)? = null

    override fun provideViewRes(): Int = R.layout.fragment_writing_one_by_one_correction

    override fun providePresenter(): WritingCorrectionFragmentPresenter {
        return WritingCorrectionFragmentPresenter(this)
    }


    override fun loadData() {

    }

    /**
     * Attaches the adapter once; updateAdapterUI later only replaces its data.
     */
    override fun initView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = layoutAdapter
    }

    fun bindData(subjectiveBaseCorrection: SubjectiveBaseCorrectionBean) {
        presenter?.subjectiveBaseCorrection = subjectiveBaseCorrection
        // Selects the first paragraph by default; with an empty paragraph list this is null, no
        // tab matches, and updateAdapterUI returns early.
        presenter?.paragraphIndexList = subjectiveBaseCorrection.paragraphList.firstOrNull()?.paragraphIndexList.orEmpty()
        // Deduplicates tabs by index list plus title: two entries with the list [0, 1] and title
        // "P1" become one tab, while the same list with a different title stays as two.
        val list = subjectiveBaseCorrection.paragraphList.distinctBy { "${it.paragraphIndexList}_${it.paragraphTitle}" }
        setTabView(list)
        updateAdapterUI()
        // Hides the whole tab area when the bean has no paragraphs.
        requireView().findViewById<Group>(R.id.vp_top).visibility =
            if (subjectiveBaseCorrection.paragraphList.isNotEmpty()) View.VISIBLE else View.GONE
    }

    private fun setTabView(tabs: List<Paragraph>) {
        // Starts the adapter with the current selection, or with an empty list when there is no
        // presenter.
        val indicator = WCIndicatorAdapter(requireContext(), tabs, presenter?.paragraphIndexList?: listOf())
        val vp = requireView().findViewById<ScrollIndicatorView>(R.id.vp_indicator)
        vp.setSplitAuto(false)
        // Reselecting the paragraph that is already current returns at once, so nothing is redrawn
        // and no callback fires.
        vp.setOnItemSelectListener { selectItemView, select, preSelect ->
            if (presenter?.paragraphIndexList == tabs[select].paragraphIndexList) {
                return@setOnItemSelectListener
            }
            presenter?.paragraphIndexList = tabs[select].paragraphIndexList
            indicator.selectedParagraphIndex = presenter?.paragraphIndexList?: listOf()
            indicator.notifyDataSetChanged()
            updateAdapterUI()
            onSelectParagraphBlock?.invoke(presenter?.paragraphIndexList)
            // Falls back to the activity only when no callback is set, so the selection is never
            // reported twice.
            if (onSelectParagraphBlock == null)
                (activity as? EnglishCorrectionActivity)?.selectParagraph(presenter?.paragraphIndexList)
            // Jumps back to the top, since the list now holds a different paragraph's sentences.
            requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
        }

        vp.setAdapter(indicator)

    }

    /**
     * Rebuilds the list from the first paragraph whose index list equals the selection and maps
     * each of its sentences to an evaluation row. When no paragraph matches, the list holds only
     * the tip row. The fixed tip item is always appended last.
     */
    private fun updateAdapterUI() {
        if (presenter?.subjectiveBaseCorrection?.paragraphList.isNullOrEmpty()) {
            return
        }
        val topAdapterList = presenter?.subjectiveBaseCorrection?.paragraphList
            ?.filter { it.paragraphIndexList == presenter?.paragraphIndexList}
            ?.firstOrNull()
            ?.sentenceList
            ?.map {
                WCSentenceEvaluationLayoutData(
                    numName = it.sentenceTitle,
                    summarize = it.sentenceComment,
                    proposal = it.sentenceSuggest,
                    paragraphIndex = it.paragraphIndex,
                    sentenceIndex = it.sentenceIndex,
                    type = WC_LAYOUT_SENTENCE_EVALUATION_ITEM_TYPE_ENGLISH
                )
            }
        val list = arrayListOf<MultiItemEntity>()
        list.addAll(topAdapterList ?: emptyList())
        list.add(WCAIGenerateTipsLayoutData("本页评语内容由AI生成"))
        // Passes the question and history ids along with the rows, and both are null when there is
        // no presenter.
        layoutAdapter.setNewData(
            presenter?.subjectiveBaseCorrection?.quesId,
            presenter?.subjectiveBaseCorrection?.historyId,
            list
        )
    }

    override fun useEventBus(): Boolean {
        return false
    }
}
