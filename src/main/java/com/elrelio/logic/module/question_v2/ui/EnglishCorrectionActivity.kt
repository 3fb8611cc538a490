/*
 * Shows the AI correction results for an English writing answer: the user's essay sits in a text
 * view above a three-page tabbed pager (full-text correction, one-by-one correction, full-text
 * polish). loadData asks the presenter for the submitted answer. The AICorrectionView callbacks
 * below then fill the screen with the answer, the correction or an error state, and update the
 * collect icon. notifyData passes one correction bean to all three lazily built fragments and
 * decides which bottom buttons appear. selectParagraph is public so other code can highlight
 * paragraphs in the essay and scroll to them.
 */
package com.elrelio.logic.module.question_v2.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.drawable
import com.elneren.common.ext.fitFloat
import com.elneren.common.ext.setHeight
import com.elneren.common.util.SPUtils
import com.elneren.common.util.click
import com.elrelio.common.ui.titlebar.TitleBackListener
import com.elrelio.common.ui.titlebar.TitleRightImgClickListener
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.constracts.AICorrectionPresenter
import com.elrelio.logic.module.question_v2.constracts.AICorrectionView
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionBackRouter
import com.elrelio.logic.module.question_v2.model.ResolveType
import com.elrelio.logic.module.question_v2.view.FlexLinearLayoutV2
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.SubjectiveBaseCorrectionBean
import com.elrelio.service_lib.api.bean.SubjectiveSubmitAnswerBean
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.slidebar.DrawableBar
import kotlinx.android.synthetic.main.activity_ai_correction_results.*
import kotlin.LazyThreadSafetyMode

class EnglishCorrectionActivity : BaseMvpActivity<AICorrectionPresenter>(), AICorrectionView {

    /**
     * Tab titles and pages are matched by index: 0 is full-text correction, 1 is one-by-one and 2
     * is polish. getFragmentForPage must keep the same order as tabList, and any other position
     * falls back to the full-text fragment.
     */
    private val tabAdapter by lazy(LazyThreadSafetyMode.NONE) {
        val tabList = arrayListOf(
            getString(R.string.writing_correction_result_tab_1),
            getString(R.string.writing_correction_result_tab_2_english),
            getString(R.string.writing_correction_result_tab_3)
        )

        object : IndicatorViewPager.IndicatorFragmentPagerAdapter(supportFragmentManager) {

            // The tab marker is only shown until the page has been opened once
            private var showTab =
                SPUtils.getInstance().getBoolean("writing_correction_tab", true)

            // The init block runs once, right after showTab has read the stored flag. The flag is
            // cleared at once, so the marker shows on this visit but not on later ones.
            init {
                SPUtils.getInstance().put("writing_correction_tab", false)
            }

            override fun getCount(): Int {
                return tabList.size
            }

            override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup?): View {
                val view = LayoutInflater.from(this@EnglishCorrectionActivity)
                    .inflate(R.layout.layout_writing_correction_tab, container, false)
                view.findViewById<TextView>(R.id.tv_tab).text = tabList[position]
                val ivTab = view.findViewById<ImageView>(R.id.iv_tab)
                // Only tabs 1 and 2 can show the marker; the first tab never does.
                ivTab.visibility = if (showTab && position != 0) View.VISIBLE else View.GONE
                return view
            }

            override fun getFragmentForPage(position: Int): Fragment {
                return when (position) {
                    1 -> { oneByOneCorrectionFragment }
                    2 -> { englishFullTextPolishFragment }
                    else  -> { writingFullTextCorrectionFragment }
                }
            }
        }
    }
    private val writingFullTextCorrectionFragment by lazy(LazyThreadSafetyMode.NONE) { WritingFullTextCorrectionFragment.newInstance() }
    private val oneByOneCorrectionFragment by lazy(LazyThreadSafetyMode.NONE) { EnglishOneByOneCorrectionFragment.newInstance() }
    private val englishFullTextPolishFragment by lazy(LazyThreadSafetyMode.NONE) { EnglishFullTextPolishFragment.newInstance() }

    override fun providePresenter(): AICorrectionPresenter = AICorrectionPresenter(this)

    override fun provideViewRes(): Int = R.layout.activity_ai_correction_results

    override fun useEventBus(): Boolean = false

    override fun initView() {
        english_text.isVisible = true
        initFragments()
        // The tint is removed so the collect drawables keep their own colours. The icon stays
        // disabled until notifySubjectiveSubmitAnswerData supplies the collect state, so a tap
        // before loading cannot trigger collectQues.
        title_bar.rightImg.imageTintList = null
        title_bar.rightImg.isEnabled = false
        // The icon is visible unless isCorrectExample returns true, and it is also visible when
        // presenter is null.
        title_bar.setRightImgVisiable(presenter?.isCorrectExample != true)
        title_bar.setTitleBackListener(object : TitleBackListener{
            override fun onBack() {
                finish()
            }
        })
        title_bar.setTitleRightImgClickListener(object : TitleRightImgClickListener {
            override fun onRightImgClick() {
                presenter?.collectQues()
            }
        })

        flex_linear.onDragEdgeCallBack = object : FlexLinearLayoutV2.OnDragEdgeCallBack {
            override fun onDragFling(top: Int, bottom: Int, scrollY: Int) {
                super.onDragFling(top, bottom, scrollY)
                // The scroll view is resized to reach the dragged edge. For example, with top 600,
                // a scroll view top of 100 and paddings of 10 and 10, the height becomes 520.
                nestedScrollView.setHeight(top - nestedScrollView.top + nestedScrollView.paddingTop + nestedScrollView.paddingBottom)
            }
        }
        // post delays the call until after layout, so the flex layout is measured before its
        // height is set to 250 dp.
        flex_linear.post {
            flex_linear.onChangeHeight(250.dp)
        }
    }

    override fun loadData() {
        presenter?.subjectiveAnswer()
    }

    private fun initFragments() {
        vp_indicator.setSplitAuto(true)
        vp_indicator.setScrollBar(DrawableBar(this, R.drawable.shape_class_detail_tab_scroll_bar))
        vp_indicator.setOnTransitionListener(MBATabTextTransitionListener(textId = R.id.tv_tab)
            .setColor(
                color(R.color.mba_primary_text_color),
                color(R.color.tab_default_color)
            )
            .setTextSize(R.dimen.textSizeTitle.fitFloat, R.dimen.textSizeTitle.fitFloat))

        val indicatorViewPager = IndicatorViewPager(vp_indicator, vp_writing_correction)
        indicatorViewPager.adapter = tabAdapter
        // Paragraph highlighting in the essay appears only while the one-by-one tab (position 1)
        // is selected.
        indicatorViewPager.setOnIndicatorPageChangeListener { _, position ->
            english_text.showHighlighted = position == 1
        }
        // With three pages, a limit of 3 keeps every page's fragment alive while the user switches
        // tabs.
        indicatorViewPager.setPageOffscreenLimit(3)
    }

    override fun notifySubjectiveSubmitAnswerData(subjectiveAnswer: SubjectiveSubmitAnswerBean) {

        english_text.setEnglishText(subjectiveAnswer.userSign)

        title_bar.setRightImg(if (subjectiveAnswer.userCollect == true) R.drawable.ic_exam_collect_checked else R.drawable.ic_exam_collect_noraml)
        title_bar.rightImg.isEnabled = true

        // historyId and quesId fall back to 0 when presenter is null. The setArrivalBack callback
        // finishes this activity.
        btn_example.click {
            QuestionBackRouter.AnalyzeBuild(QuesStoreType.STORE_TYPE_UNKNOWN)
                .withParams("historyId", presenter?.historyId ?: 0)
                .withParams("resolveType", ResolveType.WRONG_RESOLVE.type)
                .withParams("quesId", presenter?.quesId ?: 0)
                .setArrivalBack {
                    finish()
                }
                .navigation()
        }
    }

    override fun notifyData(
        subjectiveAnswer: SubjectiveSubmitAnswerBean,
        subjectiveBaseCorrection: SubjectiveBaseCorrectionBean
    ) {
        ll_loading.isGone = true
        ll_error.isGone = true
        writingFullTextCorrectionFragment.bindData(subjectiveAnswer, subjectiveBaseCorrection)
        oneByOneCorrectionFragment.bindData(subjectiveBaseCorrection)
        englishFullTextPolishFragment.bindData(subjectiveBaseCorrection.optimize)

        // The first corrected paragraph is highlighted at the start; an empty paragraphList leaves
        // nothing highlighted.
        subjectiveBaseCorrection.paragraphList.firstOrNull()?.apply {
            english_text.highlightParagraphIndex = listOf(this.paragraphIndex)
        }

        val repeatBtn = btn_repeated_practice
        repeatBtn.isVisible = subjectiveBaseCorrection.quesHistory?.repeatPracticeEnable == true

        val exampleBtn = btn_example
        // The check is written differently from the title bar one: here a null presenter hides the
        // button, because null == false is false.
        exampleBtn.isVisible = presenter?.isCorrectExample == false

        // When repeat practice is also shown, the example button takes the outlined style with
        // theme-coloured text so the two buttons differ; when it is alone, it uses the filled
        // style with white text.
        exampleBtn.background =  drawable(
            if (repeatBtn.isVisible) R.drawable.shape_blue_round_stroke_bg else R.drawable.shape_btn_conform
        )
        exampleBtn.setTextColor(
            color(if (repeatBtn.isVisible) R.color.mba_theme_normal_color else R.color.colorWhite)
        )

        repeatBtn.click {
            presenter?.repeatSectionHomework(subjectiveBaseCorrection.quesHistory?.sectionId)
        }

        // The whole bottom bar is hidden when neither button is visible.
        layout_bottom.isVisible =  exampleBtn.isVisible || repeatBtn.isVisible
    }

    override fun requestError() {
        ll_loading.isGone = true
        ll_error.isVisible = true
    }

    /**
     * Null or empty input is ignored. Every given paragraph is highlighted, but the scroll targets
     * only the first one. If distanceOnParagraph returns null, the highlight stays and no scroll
     * happens.
     */
    fun selectParagraph(paragraphIndex: List<Int>?) {
        if (paragraphIndex.isNullOrEmpty()) return
        english_text.highlightParagraphIndex = paragraphIndex

        val integer = english_text.distanceOnParagraph(paragraphIndex.first()) ?: return

        nestedScrollView.smoothScrollTo(0, integer)
    }

    /**
     * Only the icon changes here; isCollect is the new collect state, and the enabled flag set
     * earlier stays as it is.
     */
    override fun collectQues(isCollect: Boolean) {
        title_bar.setRightImg(if (isCollect) R.drawable.ic_exam_collect_checked else R.drawable.ic_exam_collect_noraml)
    }
}
