/*
 * Shows the AI correction results for a written answer. loadData asks the presenter for data, and
 * the presenter answers through the AICorrectionView callbacks: notifySubjectiveSubmitAnswerData
 * fills the grid text view and the collect icon, while notifyData hands the correction to three
 * tab fragments and sets up the bottom buttons. The grid sits in a NestedScrollView whose height
 * follows a draggable FlexLinearLayoutV2, and selectParagraph and scrollSentence scroll it to a
 * paragraph or sentence. The save button renders the report into a PDF in the cache directory and
 * offers it through a share chooser.
 */
package com.elrelio.logic.module.question_v2.ui

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.drawable
import com.elneren.common.ext.fitFloat
import com.elneren.common.ext.setHeight
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.SPUtils
import com.elneren.common.util.click
import com.elrelio.common.ui.NoScrollViewPager
import com.elrelio.common.ui.titlebar.CommonTitleBar
import com.elrelio.common.ui.titlebar.TitleBackListener
import com.elrelio.common.ui.titlebar.TitleRightImgClickListener
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.constracts.AICorrectionPresenter
import com.elrelio.logic.module.question_v2.constracts.AICorrectionView
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionBackRouter
import com.elrelio.logic.module.question_v2.model.ResolveType
import com.elrelio.logic.module.question_v2.utils.WritingCorrectionPdf
import com.elrelio.logic.module.question_v2.view.FlexLinearLayoutV2
import com.elrelio.logic.module.question_v2.view.WriteGridTextView
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.widget.MBAScrollIndicatorView
import com.elrelio.service_lib.api.bean.Sentence
import com.elrelio.service_lib.api.bean.SubjectiveBaseCorrectionBean
import com.elrelio.service_lib.api.bean.SubjectiveSubmitAnswerBean
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.slidebar.DrawableBar
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WritingCorrectionActivity : BaseMvpActivity<AICorrectionPresenter>(), AICorrectionView {

    /**
     * Lazy without locking, so these must be touched only on the main thread; the adapter returns
     * these same instances, so the data bound in notifyData reaches the pages on screen.
     */
    private val writingFullTextCorrectionFragment by lazy(LazyThreadSafetyMode.NONE) { WritingFullTextCorrectionFragment.newInstance() }
    private val writingOneByOneCorrectionFragment by lazy(LazyThreadSafetyMode.NONE) { WritingOneByOneCorrectionFragment.newInstance() }
    private val writingFullTextPolishFragment by lazy(LazyThreadSafetyMode.NONE) { WritingFullTextPolishFragment.newInstance() }

    override fun providePresenter(): AICorrectionPresenter {
        return AICorrectionPresenter(this)
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_ai_correction_results
    }

    override fun initView() {
        findViewById<WriteGridTextView>(R.id.gridTextView).isVisible = true
        initFragments()

        // The collect image stays disabled until notifySubjectiveSubmitAnswerData enables it, so
        // it cannot be tapped before the collect state is known.
        findViewById<CommonTitleBar>(R.id.title_bar).rightImg.run {
            // Clearing the tint lets the collect drawables show their own colors.
            imageTintList = null
            isEnabled = false
        }
        // Because the check is `!= true`, the image also stays visible when presenter is null.
        findViewById<CommonTitleBar>(R.id.title_bar).setRightImgVisiable(presenter?.isCorrectExample != true)
        findViewById<CommonTitleBar>(R.id.title_bar).setTitleBackListener(object : TitleBackListener {
            override fun onBack() {
                finish()
            }
        })
        findViewById<CommonTitleBar>(R.id.title_bar).setTitleRightImgClickListener(object : TitleRightImgClickListener {
            override fun onRightImgClick() {
                presenter?.collectQues()
            }
        })

        findViewById<FlexLinearLayoutV2>(R.id.flex_linear).onDragEdgeCallBack = object :
            FlexLinearLayoutV2.OnDragEdgeCallBack {
            override fun onDragFling(top: Int, bottom: Int, scrollY: Int) {
                super.onDragFling(top, bottom, scrollY)
                // Sizes the scroll view so its bottom meets the dragged edge; for example top 800,
                // scroll view top 100 and paddings 10 and 10 give a height of 720.
                findViewById<NestedScrollView>(R.id.nestedScrollView).setHeight(
                    top - findViewById<NestedScrollView>(R.id.nestedScrollView).top +
                            findViewById<NestedScrollView>(R.id.nestedScrollView).paddingTop +
                            findViewById<NestedScrollView>(R.id.nestedScrollView).paddingBottom
                )
            }
        }
        findViewById<FlexLinearLayoutV2>(R.id.flex_linear).apply {
            // Posted so the resize runs after the first layout pass, when the view has its
            // measured size; the panel starts at 250dp.
            post {
                onChangeHeight(250.dp)
            }
        }
    }

    override fun loadData() {
        presenter?.subjectiveAnswer()
    }

    /**
     * Built on first access, which happens in initFragments, so the preference below is read once
     * per activity.
     */
    private val tabAdapter by lazy(LazyThreadSafetyMode.NONE) {
        val list = arrayListOf(
            getString(R.string.writing_correction_result_tab_1),
            getString(R.string.writing_correction_result_tab_2),
            getString(R.string.writing_correction_result_tab_3)
        )
        object : IndicatorViewPager.IndicatorFragmentPagerAdapter(supportFragmentManager) {
            // Tab markers are shown only until the screen has been opened once
            private var showTab = SPUtils.getInstance().getBoolean("writing_correction_tab", true)

            // The property initializer above runs before this block because it is declared first,
            // so showTab keeps the stored value while the stored flag is cleared at once; every
            // later opening reads false.
            init {
                SPUtils.getInstance().put("writing_correction_tab", false)
            }

            override fun getCount() = list.size

            override fun getFragmentForPage(position: Int): Fragment {
                // Any position other than 1 or 2 falls back to the full-text correction page, so
                // this mapping must match the tab order in list.
                return when (position) {
                    1 -> writingOneByOneCorrectionFragment
                    2 -> writingFullTextPolishFragment
                    else -> writingFullTextCorrectionFragment
                }
            }

            override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup?): View {
                val view = LayoutInflater.from(this@WritingCorrectionActivity)
                    .inflate(R.layout.layout_writing_correction_tab, container, false)
                view.findViewById<TextView>(R.id.tv_tab).apply {
                    text = list[position]
                }
                view.findViewById<ImageView>(R.id.iv_tab).apply {
                    // The first tab never shows the marker, even on the first opening.
                    visibility = if (showTab && position != 0) View.VISIBLE else View.GONE
                }
                return view
            }
        }
    }

    private fun initFragments() {
        findViewById<MBAScrollIndicatorView>(R.id.vp_indicator).apply {
            setSplitAuto(true)
            setScrollBar(DrawableBar(this@WritingCorrectionActivity, R.drawable.shape_class_detail_tab_scroll_bar))
            // Both states use the same text size, so only the color changes between the selected
            // and unselected tabs.
            setOnTransitionListener(
                MBATabTextTransitionListener(textId = R.id.tv_tab).setColor(color(R.color.mba_primary_text_color), color(R.color.tab_default_color))
                    .setTextSize(R.dimen.textSizeTitle.fitFloat, R.dimen.textSizeTitle.fitFloat)
            )
        }.also {
            IndicatorViewPager(it, findViewById<NoScrollViewPager>(R.id.vp_writing_correction)).apply {
                setAdapter(tabAdapter)
                // Sentence highlighting on the grid is switched on only while page index 1, the
                // one-by-one tab, is selected.
                setOnIndicatorPageChangeListener { preItem, currentItem ->
                    findViewById<WriteGridTextView>(R.id.gridTextView).showHighlighted = currentItem == 1
                }
            }.setPageOffscreenLimit(3)
        }
    }

    override fun notifySubjectiveSubmitAnswerData(subjectiveAnswer: SubjectiveSubmitAnswerBean) {
        findViewById<WriteGridTextView>(R.id.gridTextView).setGridText(subjectiveAnswer.userSign)
        findViewById<CommonTitleBar>(R.id.title_bar).setRightImg(
            if (subjectiveAnswer.userCollect == true) {
                R.drawable.ic_exam_collect_checked
            } else {
                R.drawable.ic_exam_collect_noraml
            }
        )
        findViewById<CommonTitleBar>(R.id.title_bar).rightImg.isEnabled = true

        findViewById<TextView>(R.id.btn_example).click {
            // If presenter is null, historyId and quesId fall back to 0; once the target screen is
            // reached, this activity finishes.
            QuestionBackRouter.AnalyzeBuild(QuesStoreType.STORE_TYPE_UNKNOWN).withParams("historyId", presenter?.historyId ?: 0)
                .withParams("resolveType", ResolveType.WRONG_RESOLVE.type)
                .withParams("quesId", presenter?.quesId ?: 0)
                .setArrivalBack {
                    finish()
                }.navigation()
        }
    }

    override fun notifyData(
        subjectiveAnswer: SubjectiveSubmitAnswerBean,
        subjectiveBaseCorrection: SubjectiveBaseCorrectionBean
    ) {
        // Registered before the early return below, so saving works even when the correction has
        // no paragraphs.
        registerSaveBtn(subjectiveAnswer, subjectiveBaseCorrection)

        findViewById<LinearLayout>(R.id.ll_loading).isVisible = false
        findViewById<LinearLayout>(R.id.ll_error).isVisible = false

        writingFullTextCorrectionFragment.bindData(subjectiveAnswer, subjectiveBaseCorrection)
        writingOneByOneCorrectionFragment.bindData(subjectiveBaseCorrection)
        writingFullTextPolishFragment.bindData(
            subjectiveBaseCorrection.quesId, subjectiveBaseCorrection.historyId,
            subjectiveBaseCorrection.optimize
        )
        // With no paragraphs the method stops here, so the button and bottom-bar visibility set
        // below keep their layout defaults.
        val paragraph = subjectiveBaseCorrection.paragraphList.firstOrNull() ?: return
        selectParagraph(paragraph.paragraphIndex, paragraph.sentenceList)

        findViewById<TextView>(R.id.btn_repeated_practice).isVisible = subjectiveBaseCorrection.quesHistory?.repeatPracticeEnable == true
        // `== false` hides the example button when presenter is null as well as for correction
        // examples.
        findViewById<TextView>(R.id.btn_example).isVisible = presenter?.isCorrectExample == false
        // When repeat practice is also shown, the example button takes the outlined style and the
        // theme-colored text; when it is shown alone, it takes the filled style with white text.
        findViewById<TextView>(R.id.btn_example).background =
            drawable(
                if (findViewById<TextView>(R.id.btn_repeated_practice).isVisible) {
                    R.drawable.shape_blue_round_stroke_bg
                } else {
                    R.drawable.shape_btn_conform
                }
            )
        findViewById<TextView>(R.id.btn_example).setTextColor(
            color(
                if (findViewById<TextView>(R.id.btn_repeated_practice).isVisible) {
                    R.color.mba_theme_normal_color
                } else {
                    R.color.colorWhite
                }
            )
        )
        // sectionId may be null and is passed on as is.
        findViewById<TextView>(R.id.btn_repeated_practice).click {
            presenter?.repeatSectionHomework(subjectiveBaseCorrection.quesHistory?.sectionId)
        }

        // The bottom bar is hidden only when both buttons are hidden.
        findViewById<LinearLayout>(R.id.layout_bottom).isVisible =
            findViewById<TextView>(R.id.btn_example).isVisible || findViewById<TextView>(R.id.btn_repeated_practice).isVisible
    }

    /**
     * Replaces the loading view with the error view; the tab content is left untouched.
     */
    override fun requestError() {
        findViewById<LinearLayout>(R.id.ll_loading).isVisible = false
        findViewById<LinearLayout>(R.id.ll_error).isVisible = true
    }

    /**
     * A null index does nothing; with the default empty list, the paragraph is highlighted without
     * any sentence detail. It scrolls only when the grid reports a distance for that paragraph.
     */
    fun selectParagraph(paragraphIndex: Int?, sentenceList: List<Sentence>? = listOf()) {
        paragraphIndex ?: return

        findViewById<WriteGridTextView>(R.id.gridTextView).setHighlightedParagraph(paragraphIndex, sentenceList.orEmpty())

        findViewById<WriteGridTextView>(R.id.gridTextView).distanceOnParagraph(paragraphIndex)?.also {
            findViewById<NestedScrollView>(R.id.nestedScrollView).smoothScrollTo(0, it)
        }
    }

    fun scrollSentence(paragraphIndex: Int, sentenceIndex: Int) {
        // A null distance from the grid leaves the scroll position unchanged.
        findViewById<WriteGridTextView>(R.id.gridTextView).distanceOnSentence(paragraphIndex, sentenceIndex)?.also {
            findViewById<NestedScrollView>(R.id.nestedScrollView).smoothScrollTo(0, it)
        }
    }

    /**
     * Called back by the presenter after collectQues, with the new collect state.
     */
    override fun collectQues(isCollect: Boolean) {
        findViewById<CommonTitleBar>(R.id.title_bar).setRightImg(
            if (isCollect) {
                R.drawable.ic_exam_collect_checked
            } else {
                R.drawable.ic_exam_collect_noraml
            }
        )
    }

    private fun registerSaveBtn(
        subjectiveAnswer: SubjectiveSubmitAnswerBean, subjectiveBaseCorrection: SubjectiveBaseCorrectionBean
    ) {
        findViewById<TextView>(R.id.tv_save).isVisible = true
        // Each tap starts a new coroutine on the IO dispatcher, tied to the activity lifecycle, so
        // the work is cancelled if the activity is destroyed.
        findViewById<TextView>(R.id.tv_save).click {
            showLoadingDialog()
            lifecycleScope.launch(Dispatchers.IO) {
                // The name joins the question type, the IDs and the user ID, so a report already
                // in the cache is reused instead of being drawn again.
                val fileName = "AI分析报告_${subjectiveAnswer.quesTypeName}_${presenter?.quesId}${presenter?.historyId}${UserController.userId()}.pdf"
                val file = File(cacheDir, fileName)
                if (!file.exists()) {
                    // The PDF is built and written only when the file is missing; if that throws,
                    // the loading dialog is hidden and the coroutine returns without sharing.
                    try {
                        WritingCorrectionPdf().init(file, this@WritingCorrectionActivity)
                            .buildView(subjectiveAnswer, subjectiveBaseCorrection).drawView().finish()
                    } catch (e: Exception) {
                        withContext(Dispatchers.Main) { hideLoadingDialog() }
                        return@launch
                    }
                }
                // Dialog and activity calls must run on the main thread, so the code switches back
                // here.
                withContext(Dispatchers.Main) {
                    hideLoadingDialog()
                    // A FileProvider URI with a read grant lets the receiving app open a file that
                    // lives in this app's private cache.
                    val uri = FileProvider.getUriForFile(this@WritingCorrectionActivity, CommonUtils.fileProviderAuthority(this@WritingCorrectionActivity), file)
                    val intent = Intent(Intent.ACTION_SEND).setType("application/pdf")
                        .putExtra(Intent.EXTRA_STREAM, uri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivity(Intent.createChooser(intent, "AI分析报告"))
                }
            }
        }
    }
}
