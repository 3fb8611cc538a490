/*
 * Shows the AI correction result for one subjective answer: the user's own text sits in a
 * scrollable area above a tabbed pager of result pages, and a drag handle resizes that area. The
 * question type picks the answer view, the tab titles and the page fragments. A load event is sent
 * when data is needed, and each answer state that comes back fills the answer view and hands the
 * correction bean to the child fragments. Taps and scrolls in the child pages call back here to
 * highlight paragraphs or sentences in the answer view and scroll to them. A share callback builds
 * a PDF report once, caches it, and opens the system share sheet.
 */
package com.elrelio.logic.module.question_v2.ui

import com.elrelio.logic.module.question_v2.model.isAnalysisAndArgumentationType

import android.content.Intent
import android.os.Build
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.getFitFloat
import com.elneren.common.ext.gone
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.setHeight
import com.elneren.common.ext.visible
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.SPUtils
import com.elrelio.common.ui.NoScrollViewPager
import com.elrelio.logic.R
import com.elrelio.logic.module.login.launchLogin
import com.elrelio.logic.module.question_v2.model.QuesType
import com.elrelio.logic.module.question_v2.model.WritingAICorrectionModel
import com.elrelio.logic.module.question_v2.model.isEnglishWrite
import com.elrelio.logic.module.question_v2.model.isTranslateQues
import com.elrelio.logic.module.question_v2.utils.WritingCorrectionPdf
import com.elrelio.logic.module.question_v2.view.EnglishTextView
import com.elrelio.logic.module.question_v2.view.FlexLinearLayoutV2
import com.elrelio.logic.module.question_v2.view.FullReviewFragment
import com.elrelio.logic.module.question_v2.view.GridTextView
import com.elrelio.logic.module.question_v2.view.ModelEssayFragment
import com.elrelio.logic.module.question_v2.view.QuestionBankTitle
import com.elrelio.logic.module.question_v2.view.WriteGridTextView
import com.elrelio.logic.module.question_v2.viewmodel.QBIntentEvent
import com.elrelio.logic.module.question_v2.viewmodel.QuestionState
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.widget.MBAScrollIndicatorView
import com.elrelio.service_lib.api.bean.Sentence
import com.elrelio.service_lib.api.bean.SubjectiveBaseCorrectionBean
import com.elrelio.service_lib.api.bean.SubjectiveSubmitAnswerBean
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.slidebar.DrawableBar
import java.io.File
import kotlin.LazyThreadSafetyMode.NONE
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fragment for the AI correction screen. It also receives drag callbacks from the
 * FlexLinearLayoutV2 so the answer area can follow the handle.
 */
class WritingAICorrectionFragment :
    BasicQuestionFragment<WritingAICorrectionModel>(R.layout.fragment_writing_ai_correction),
    FlexLinearLayoutV2.OnDragEdgeCallBack {

    /**
     * All child page fragments are lazy with no locking, so each is built on first use from the
     * main thread. The same instance is returned every time it is used, so data bound here reaches
     * the page that is shown.
     */
    private val writingFullTextCorrectionFragment by lazy(NONE) {
        WritingFullTextCorrectionFragment.newInstance()
    }
    private val writingOneByOneCorrectionFragment by lazy(NONE) {
        WritingOneByOneCorrectionFragment.newInstance()
    }
    private val writingFullTextPolishFragment by lazy(NONE) {
        WritingFullTextPolishFragment.newInstance()
    }

    // 英语单句纠错
    private val englishOneByOneCorrectionFragment by lazy(NONE) {
        EnglishOneByOneCorrectionFragment.newInstance()
    }

    //  英语全文润色
    private val englishFullTextPolishFragment by lazy(NONE) {
        EnglishFullTextPolishFragment.newInstance()
    }

    // 全文点评
    private val fullReviewFragment by lazy(NONE) {
        FullReviewFragment.newInstance()
    }

    // 范文
    private val modelEssayFragment by lazy(NONE) {
        ModelEssayFragment.newInstance()
    }

    /**
     * The tab titles depend on the question type. Translation questions get two tabs and English
     * writing gets three; every other type also gets three, with a different second title. The
     * list length becomes the adapter count, so it must match the positions that
     * getFragmentForPage handles.
     */
    private val tabAdapter by lazy(NONE) {

        val tabList =
            if (isTranslateSubjectivity()) {
                arrayListOf(
                    getString(R.string.writing_correction_result_tab_1),
                    getString(R.string.writing_correction_result_tab_4)
                )
            } else if (isEnglishSubjectivity()) {
                arrayListOf(
                    getString(R.string.writing_correction_result_tab_1),
                    getString(R.string.writing_correction_result_tab_2_english),
                    getString(R.string.writing_correction_result_tab_3)
                )
            } else {
                arrayListOf(
                    getString(R.string.writing_correction_result_tab_1),
                    getString(R.string.writing_correction_result_tab_2),
                    getString(R.string.writing_correction_result_tab_3)
                )
            }

        TabAdapter(tabList, childFragmentManager)
    }

    /**
     * Reads the model from the "model_data" argument. API 33 and above use the typed getter, and
     * older versions use the deprecated one with a safe cast. checkNotNull throws
     * IllegalStateException if the arguments, the key or the type is missing.
     */
    override fun provideQuestionData(): WritingAICorrectionModel = checkNotNull(arguments?.run {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getParcelable("model_data", WritingAICorrectionModel::class.java)
        } else {
            @Suppress("DEPRECATION")
            getParcelable<Parcelable>("model_data") as? WritingAICorrectionModel
        }
    })

    /**
     * Looked up from requireView on every access, so it is only usable while the fragment's view
     * exists.
     */
    override val titleLayout: QuestionBankTitle?
        get() = requireView().findViewById(R.id.ques_title)


    /**
     * Makes the answer scroll area exactly as tall as the dragged top edge, so the pager below
     * takes the rest of the space.
     */
    override fun onDragFling(top: Int, bottom: Int, scrollY: Int) {
        super.onDragFling(top, bottom, scrollY)
        requireView().findViewById<NestedScrollView>(R.id.nested_scroll).setHeight(top)
    }

    /**
     * initFragments runs first so the pager and its child callbacks exist before any answer state
     * is drawn into them.
     */
    override fun initView() {
        super.initView()
        initFragments()

        requireView().findViewById<FlexLinearLayoutV2>(R.id.flex_linear).apply {
            onDragEdgeCallBack = this@WritingAICorrectionFragment
        }

        // Posted so the height change runs after the layout has been measured, and the panel
        // starts at 250dp.
        requireView().findViewById<FlexLinearLayoutV2>(R.id.flex_linear).apply {
            post {
                onChangeHeight(250.dp)
            }
        }

        // 右上角，可点击，显示材料原文
        titleLayout?.apply {
            // The right-side title label opens the original material for this question.
            setRightView(true, "材料原文")
            onRightClick = {
                // Guests are sent to login, and only logged-in users open the analysis page with
                // the question id and the topic shown.
                if (SessionController.isLogin()) {
                    val params = arrayOf<Pair<String, Any?>>(
                        "quesId" to qModel.questionId,
                        "isDisplayTopic" to true
                    )
                    if (params.any { it.first == "from_source" }) {
                        internalStartActivity(
                            requireActivity(),
                            SingleQuesAnalyzeActivity::class.java,
                            params
                        )
                    } else {
                        // 补充来源页面
                        val paramList = params.toMutableList()
                        // The fragment's view name is added as the source page before the activity
                        // is started.
                        paramList.add("from_source" to this@WritingAICorrectionFragment.getViewName())
                        internalStartActivity(
                            requireActivity(),
                            SingleQuesAnalyzeActivity::class.java,
                            paramList.toTypedArray()
                        )
                    }
                } else {
                    launchLogin(requireContext())
                }
            }

            // The title bar becomes visible only once the static data fetch calls back.
            viewModel.fetchStatic {
                titleLayout?.visible(true)
            }
        }

        // Registers the share handler on the model, so a share request made elsewhere on the model
        // builds the PDF here with the answer and correction it passes.
        qModel.onAICorrectionShare = { subjectiveAnswer, correctionBean ->
            // Nothing to share until both the answer and its correction have loaded.
            if (subjectiveAnswer != null && correctionBean != null) {
                onSharePDF(subjectiveAnswer, correctionBean)
            }
        }
    }

    /**
     * Asks the view model for the correction result, using the history id and question id; the
     * answer comes back through onShouldShowAICorrectionInfo.
     */
    override fun onLoadData() {
        send(QBIntentEvent.OnLoadAICorrectionResult(qModel.isHistoryId, qModel.questionId))
    }

    /**
     * Showing the page sends the toggle event with false, and hiding it (onInVisible) sends true,
     * each time with the same history and question ids.
     */
    override fun onVisible() {
        send(QBIntentEvent.OnToggleAICorrection(false, qModel.isHistoryId, qModel.questionId))
    }

    override fun onInVisible() {
        send(QBIntentEvent.OnToggleAICorrection(true, qModel.isHistoryId, qModel.questionId))
    }

    /**
     * When a state is marked as a loop result, the answer text and title are left as they are and
     * only the analysis part below runs. If the state has no correction bean, nothing in the
     * analysis area changes and the loading view stays as it was.
     */
    override fun onShouldShowAICorrectionInfo(state: QuestionState.AICorrectionInfoState) {
        super.onShouldShowAICorrectionInfo(state)

        // 非循环结果时刷新作答信息
        if (!state.isLoopResult) {
            // 作答信息
            if (isEnglishSubjectivity()) {
                requireView().findViewById<EnglishTextView>(R.id.english_text).visible()
                requireView().findViewById<WriteGridTextView>(R.id.writeGrid_text).gone()
                requireView().findViewById<GridTextView>(R.id.translate_text).gone()

                requireView().findViewById<EnglishTextView>(R.id.english_text)
                    .setEnglishText(state.subjectiveAnswer.userSign)
            } else if (isTranslateSubjectivity()) {
                requireView().findViewById<EnglishTextView>(R.id.english_text).gone()
                requireView().findViewById<WriteGridTextView>(R.id.writeGrid_text).gone()
                requireView().findViewById<GridTextView>(R.id.translate_text).visible()

                // The answer is trimmed at both ends, and null becomes empty. The second argument
                // is true for every type except the plain translation type.
                requireView().findViewById<GridTextView>(R.id.translate_text).setText(
                    state.subjectiveAnswer.userSign?.trimStart()?.trimEnd().orEmpty(),
                    state.subjectiveAnswer.quesType != QuesType.TRANSLATE.id
                )

                // 刷新范文
                modelEssayFragment.sign = state.subjectiveAnswer.sign.orEmpty()
                // 刷新全文点评
                fullReviewFragment.subjectiveAnswer = state.subjectiveAnswer
            } else {
                requireView().findViewById<EnglishTextView>(R.id.english_text).gone()
                requireView().findViewById<GridTextView>(R.id.translate_text).gone()
                requireView().findViewById<WriteGridTextView>(R.id.writeGrid_text).visible()

                requireView().findViewById<WriteGridTextView>(R.id.writeGrid_text)
                    .setGridText(state.subjectiveAnswer.userSign)
            }

            // 标题
            titleLayout?.apply {
                set(
                    qModel.index,
                    qModel.totalCount,
                    state.subjectiveAnswer.paperName ?: ""
                )
            }
        }

        // 分析结果
        val bean = state.subjectiveBaseCorrection
        if (bean != null) {
            // 批改状态为 3 时展示错误页
            if (state.pgState == 3) {
                // The loading layout is hidden before the error layout is shown, so the two never
                // appear together.
                requireView().findViewById<LinearLayout>(R.id.ll_loading).gone()
                requireView().findViewById<LinearLayout>(R.id.ll_error_1)
                    .visible()
            } else if (isTranslateSubjectivity()) {
                notifyTranslateData(bean)
            } else if (isEnglishSubjectivity()) {
                notifyEnglishData(state.subjectiveAnswer, bean)
            } else {
                notifyWritingData(state.subjectiveAnswer, bean)
            }
        }
    }

    /**
     * Translation results only feed the full review page. The model essay page was already filled
     * from the answer's sign in the non-loop branch.
     */
    private fun notifyTranslateData(correctionBean: SubjectiveBaseCorrectionBean) {
        requireView().findViewById<LinearLayout>(R.id.ll_loading).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_error_1).visibility = View.GONE

        // 全文点评
        fullReviewFragment.correction = correctionBean
    }

    /**
     * The same correction bean feeds all three English pages. The first paragraph is highlighted
     * by default; with an empty paragraph list, no highlight is set.
     */
    private fun notifyEnglishData(
        subjectiveAnswer: SubjectiveSubmitAnswerBean,
        correctionBean: SubjectiveBaseCorrectionBean
    ) {
        requireView().findViewById<LinearLayout>(R.id.ll_loading).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_error_1).visibility = View.GONE

        // 全文纠错
        writingFullTextCorrectionFragment.bindData(subjectiveAnswer, correctionBean)

        // 逐句分析
        englishOneByOneCorrectionFragment.bindData(correctionBean)

        // 全文润色
        englishFullTextPolishFragment.bindData(correctionBean.optimize)

        // 默认显示第一段，有段就选择第一段
        correctionBean.paragraphList.firstOrNull()?.apply {
            // Copied into a local so that the paragraph object's property is read inside the apply
            // block.
            val paragraphIndex = paragraphIndex
            // 作答分析刷段落高亮
            requireView().findViewById<EnglishTextView>(R.id.english_text)
                .highlightParagraphIndex = listOf(paragraphIndex)
        }
    }

    /**
     * Same flow as the English version, but the polish page also gets the question and history ids
     * along with the optimized text. The first paragraph is then selected through selectParagraph,
     * which also scrolls to it.
     */
    private fun notifyWritingData(
        subjectiveAnswer: SubjectiveSubmitAnswerBean,
        correctionBean: SubjectiveBaseCorrectionBean
    ) {
        requireView().findViewById<LinearLayout>(R.id.ll_loading).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_error_1).visibility = View.GONE


        // 全文纠错
        writingFullTextCorrectionFragment.bindData(subjectiveAnswer, correctionBean)

        // 逐句分析
        writingOneByOneCorrectionFragment.bindData(correctionBean)

        // 全文润色
        writingFullTextPolishFragment.bindData(
            correctionBean.quesId,
            correctionBean.historyId,
            correctionBean.optimize
        )

        // 默认显示逐句分析第一段
        correctionBean.paragraphList.firstOrNull()?.apply {
            val paragraphIndex = paragraphIndex
            val sentenceList = sentenceList

            selectParagraph(paragraphIndex, sentenceList)
        }
    }

    /**
     * A null index does nothing. Otherwise the paragraph and its sentences are highlighted in the
     * grid view, and the scroll area scrolls only if the view returns a top offset.
     */
    private fun selectParagraph(paragraphIndex: Int?, sentenceList: List<Sentence>? = emptyList()) {
        if (paragraphIndex == null) return

        // 作答分析刷段落高亮
        requireView().findViewById<WriteGridTextView>(R.id.writeGrid_text)
            .setHighlightedParagraph(paragraphIndex, sentenceList.orEmpty())

        // distanceOnParagraph may return null, and in that case the scroll position is kept.
        requireView().findViewById<WriteGridTextView>(R.id.writeGrid_text)
            .distanceOnParagraph(paragraphIndex)
            ?.let { top ->
                requireView().findViewById<NestedScrollView>(R.id.nested_scroll)
                    .smoothScrollTo(0, top)
            }
    }

    /**
     * Wires the tab indicator to the no-swipe pager through IndicatorViewPager, then links
     * child-page callbacks to the answer view. The callbacks are registered only for the types
     * whose pages use them.
     */
    private fun initFragments() {
        val indicator = requireView().findViewById<MBAScrollIndicatorView>(R.id.vp_indicator)
            .apply {
                setSplitAuto(true)
                setScrollBar(
                    DrawableBar(
                        requireContext(), R.drawable.shape_class_detail_tab_scroll_bar
                    )
                )
                setOnTransitionListener(
                    MBATabTextTransitionListener(textId = R.id.tv_tab)
                        .setColor(
                            requireContext().color(R.color.mba_primary_text_color),
                            requireContext().color(R.color.tab_default_color)
                        )
                        .setTextSize(getFitFloat(R.dimen.textSizeTitle), getFitFloat(R.dimen.textSizeTitle))
                )
            }

        val viewPager =
            requireView().findViewById<NoScrollViewPager>(R.id.vp_writing_correction)

        // The adapter here is the lazy tabAdapter, so this is where the tab list and the persisted
        // guide flag are first read.
        IndicatorViewPager(indicator, viewPager).apply {
            setAdapter(tabAdapter)

            // Highlighting is shown only while page 1 is selected. For writing and English types
            // that page is the sentence-by-sentence one, so switching to page 0 or 2 hides it
            // again.
            setOnIndicatorPageChangeListener { preItem, currentItem ->
                if (isAnalysisAndArgumentation()) {
                    // 作答分析刷段落高亮
                    requireView().findViewById<WriteGridTextView>(R.id.writeGrid_text)
                        .showHighlighted = currentItem == 1
                } else if (isEnglishSubjectivity()) {
                    requireView().findViewById<EnglishTextView>(R.id.english_text)
                        .showHighlighted = currentItem == 1
                }
            }

            // 设置viewpager保留界面不重新加载的页面数量
            setPageOffscreenLimit(tabAdapter.count)
        }

        // English pages report a list of paragraph indices. A null or empty list is ignored;
        // otherwise all indices are highlighted and the view scrolls to the first one.
        if (isEnglishSubjectivity()) {
            englishOneByOneCorrectionFragment.onSelectParagraphBlock = {
                if (!it.isNullOrEmpty()) {
                    requireView().findViewById<EnglishTextView>(R.id.english_text)
                        .highlightParagraphIndex = it

                    requireView().findViewById<EnglishTextView>(R.id.english_text)
                        .distanceOnParagraph(it.first())?.let { top ->
                            requireView().findViewById<NestedScrollView>(R.id.nested_scroll)
                                .smoothScrollTo(0, top)
                        }
                }
            }
        }

        // Analysis and argumentation pages select a paragraph through the same selectParagraph
        // path used for the default selection. They can also ask for a scroll to a sentence by
        // index.
        if (isAnalysisAndArgumentation()) {
            writingOneByOneCorrectionFragment.onSelectParagraphBlock = { index, list ->
                selectParagraph(index, list)
            }

            // justOnLine is passed straight to distanceOnSentence, and a null offset means no
            // scroll.
            writingOneByOneCorrectionFragment.onScrollSentenceBlock = { index, justOnLine ->
                requireView().findViewById<WriteGridTextView>(R.id.writeGrid_text)
                    .distanceOnSentence(index, justOnLine)
                    ?.let { top ->
                        requireView().findViewById<NestedScrollView>(R.id.nested_scroll)
                            .smoothScrollTo(0, top)
                    }
            }
        }
    }

    /**
     * Shows a loading dialog if the host is a QuestionBankActivity, builds or reuses the PDF on
     * the IO dispatcher, then switches to the main thread to share it. The coroutine is tied to
     * the fragment's lifecycle scope.
     */
    private fun onSharePDF(
        subjectiveAnswer: SubjectiveSubmitAnswerBean,
        correctionBean: SubjectiveBaseCorrectionBean
    ) {
        val activity = requireActivity() as? QuestionBankActivity
        activity?.showLoadingDialog()
        // 处理 PDF 的生成以及分享
        lifecycleScope.launch(Dispatchers.IO) {
            val context = requireContext()

            // The cache file name joins the question type name, the question id, the history flag
            // and the user id. Each user, question and history entry therefore gets its own file,
            // and a repeated share of the same result reuses it.
            val pdfFile = File(requireContext().cacheDir, "AI分析报告_${
                subjectiveAnswer.quesTypeName
            }_${qModel.questionId}${qModel.isHistoryId}${UserController.userId()}.pdf")

            // The PDF is built only when the file does not exist yet. If building it throws, the
            // loading dialog is hidden, the coroutine stops there and no share sheet opens.
            if (!pdfFile.exists()) {
                val built = try {
                    val pdf = WritingCorrectionPdf().init(pdfFile, context)
                    pdf.buildView(subjectiveAnswer, correctionBean).drawView().finish()
                } catch (e: Exception) {
                    null
                }
                if (built == null) {
                    withContext(Dispatchers.Main) { activity?.hideLoadingDialog() }
                    return@launch
                }
            }

            // The dialog is hidden and the share intent started on the main thread, because both
            // touch the UI.
            withContext(Dispatchers.Main) {
                activity?.hideLoadingDialog()
                val uri =
                    FileProvider.getUriForFile(
                        requireContext(),
                        CommonUtils.fileProviderAuthority(requireContext()),
                        pdfFile
                    )
                // The file is shared as a FileProvider content URI, and the read-permission flag
                // lets the chosen app open it.
                val shareIntent = Intent(Intent.ACTION_SEND).setType("application/pdf")
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                requireContext().startActivity(Intent.createChooser(shareIntent, "AI分析报告"))
            }
        }
    }

    /**
     * 是否英语写作题
     */
    private fun isEnglishSubjectivity(): Boolean {
        return isEnglishWrite(qModel.questionType)
    }

    /**
     * True for translation question types. This check comes first when the tab titles are built,
     * while getFragmentForPage checks English writing first.
     */
    private fun isTranslateSubjectivity(): Boolean {
        return isTranslateQues(qModel.questionType)
    }

    /**
     * 是否分析、论证类题目
     */
    private fun isAnalysisAndArgumentation(): Boolean {
        return isAnalysisAndArgumentationType(qModel.questionType)
    }

    /**
     * Inner class, so it can read the question type and the lazy child fragments of the outer
     * fragment.
     */
    inner class TabAdapter(private val tabList: ArrayList<String>, fm: FragmentManager) :
        IndicatorViewPager.IndicatorFragmentPagerAdapter(fm) {

        /**
         * The guide flag is read once per adapter and then saved as false in init. Only the first
         * adapter ever created on this install shows the tab icons.
         */
        private var showTab = SPUtils.getInstance().getBoolean("writing_correction_tab", true)

        init {
            // 页面仅首次进入展示本引导。
            SPUtils.getInstance().put("writing_correction_tab", false)
        }

        /**
         * Matches the tab list size: 2 for translation and 3 otherwise.
         */
        override fun getCount() = tabList.size

        override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup?): View {
            val view = LayoutInflater.from(requireContext()).inflate(
                R.layout.layout_writing_correction_tab,
                container,
                false
            )

            view.findViewById<TextView>(R.id.tv_tab).text = tabList[position]
            // The icon appears on every tab except the first, and only while the guide flag read
            // at creation is true.
            view.findViewById<ImageView>(R.id.iv_tab).visibility =
                if (showTab && position != 0) View.VISIBLE else View.GONE

            return view
        }

        /**
         * Position mapping by type: English uses 1 for sentence correction, 2 for polish, and
         * otherwise full-text correction. Translation uses 0 for full review and otherwise the
         * model essay. Other types use 1 for sentence analysis, 2 for polish, and otherwise
         * full-text correction.
         */
        override fun getFragmentForPage(position: Int): Fragment {
            return if (isEnglishSubjectivity()) {
                when (position) {
                    1 -> {
                        englishOneByOneCorrectionFragment
                    }

                    2 -> {
                        englishFullTextPolishFragment
                    }

                    else -> {
                        writingFullTextCorrectionFragment
                    }
                }
            } else if (isTranslateSubjectivity()) {
                // Translation has only two tabs, so every position other than 0 maps to the model
                // essay page.
                when (position) {
                    0 -> {
                        fullReviewFragment
                    }

                    else -> {
                        modelEssayFragment
                    }
                }
            } else {
                when (position) {
                    1 -> {
                        writingOneByOneCorrectionFragment
                    }

                    2 -> {
                        writingFullTextPolishFragment
                    }

                    else -> {
                        writingFullTextCorrectionFragment
                    }
                }
            }
        }
    }
}
