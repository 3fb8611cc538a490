/*
 * Shows an OCR-recognised question that has sub-questions: the stem goes in a QuesTopicView and
 * each sub-question is a ViewPager2 page. The model comes from fragment arguments, and onLoadData
 * asks for the question by its id. onShouldShowQuestionChild then fills the pager and the stem.
 * The pager's height follows the measured height of the selected page, set from the page callback
 * and once by a delayed post. The rect overrides split the pager into stacked bands for the
 * number, answer and analysis areas.
 */
package com.elrelio.logic.module.question_v2.ui

import android.graphics.Rect
import android.os.Build
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.elneren.common.ext.lineUpEnd
import com.elrelio.logic.R
import com.elrelio.logic.module.question.v2.topic.QuesTopicView
import com.elrelio.logic.module.question_v2.model.OcrResultQuesModel
import com.elrelio.logic.module.question_v2.model.isClozeQuesType
import com.elrelio.logic.module.question_v2.utils.createVpAdapter
import com.elrelio.logic.module.question_v2.viewmodel.OCRIntentEvent
import com.elrelio.logic.module.question_v2.viewmodel.QuestionState
import com.shizhefei.view.indicator.ScrollIndicatorView

class OCRMultipleFragment : BasicOCRSearchQuesFragment<OcrResultQuesModel>(R.layout.fragment_ocr_multiple) {
    /**
     * checkNotNull throws IllegalStateException when arguments are absent or "model_data" holds no
     * OcrResultQuesModel.
     */
    override fun provideQuestionData(): OcrResultQuesModel = checkNotNull(
        arguments?.let {
            // API 33 added the typed getParcelable; older levels use the untyped call with a safe
            // cast, so a wrong type yields null.
            if (Build.VERSION.SDK_INT >= 33) {
                it.getParcelable("model_data", OcrResultQuesModel::class.java)
            } else {
                it.getParcelable<Parcelable>("model_data") as? OcrResultQuesModel
            }
        }
    )
    override val indicatorVp: ScrollIndicatorView
        get() = view!!.findViewById(R.id.vp_indicator)
    override val layoutCollect: LinearLayout?
        get() = view!!.findViewById(R.id.layout_collect)
    override val quesTopicView: QuesTopicView
        get() = view!!.findViewById(R.id.ques_topic)
    override val scrollLayout: NestedScrollView
        get() = view!!.findViewById(R.id.view_nested_scroll)
    /**
     * Kept in a field so the same instance can be unregistered in onDestroyView.
     */
    private val onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            setViewPage2Height(position)
        }
    }

    override fun initView() {
        super.initView()
        view!!.findViewById<ViewPager2>(R.id.vp_content)
            .registerOnPageChangeCallback(onPageChangeCallback)
    }

    override fun onLoadData() = send(OCRIntentEvent.OnLoadQuestion(qModel.questionId))

    override fun onDestroyView() {
        // Runs before super while the view still exists; the nullable lookup skips unregistering
        // if the pager is not found.
        view!!.findViewById<ViewPager2?>(R.id.vp_content)?.unregisterOnPageChangeCallback(onPageChangeCallback)
        super.onDestroyView()
    }

    /**
     * 子题以viewpager2展示，通过viewpager2的页面定位，动态设置viewpager2的高度
     * 如果一开始viewpager2就不能滑动，那么OnPageChangeCallback就不会回调，viewpager2的高度就无法设置，所以在这里延时设置viewpager2的高度
     */
    override fun onShouldShowQuestionChild(state: QuestionState.QuesChildState) {
        super.onShouldShowQuestionChild(state)
        view!!.findViewById<ViewPager2>(R.id.vp_content).apply {
            adapter = this@OCRMultipleFragment.createVpAdapter(state.list)
        }

        val topicView = view!!.findViewById<QuesTopicView>(R.id.ques_topic).apply {
            // Cloze question types get mode 1 and all others get 0.
            attachTextCore(if (qModel.questionType.isClozeQuesType()) 1 else 0)
        }
        val basicState = state.basicState
        topicView.setQuesTopicTag(
            basicState.difficultyLevel,
            basicState.difficultyName,
            basicState.questionTypeName,
            basicState.canSplit()
        )
        topicView.setContent(
            basicState.topicContent.lineUpEnd(),
            true
        )

        view!!.findViewById<ViewPager2>(R.id.vp_content).apply {
            // 200 ms gives the new adapter time to lay out page 0, so findViewByPosition can find
            // it.
            postDelayed({ if (this@OCRMultipleFragment.view != null) setViewPage2Height(0) }, 200)
        }
    }

    override fun topicRect(): Rect {
        view!!.findViewById<QuesTopicView>(R.id.ques_topic).apply {
            return viewRect()
        }
    }

    override fun quesNumRect(): Rect {
        view!!.findViewById<ViewPager2>(R.id.vp_content).apply {
            val rect = viewRect()
            // The band spans the pager's top plus the number area's height, e.g. top 400 and
            // height 60 give 400..460.
            val top = (rect.top + qModel.fetchQuesNumRect.invoke().height())
            return Rect(0, rect.top, 0, top)
        }
    }

    override fun answerRect(): Rect {
        val rect = quesNumRect()
        // Stacks under the number band, e.g. bottom 460 plus answer height 120 gives 460..580.
        val top = (rect.bottom + qModel.fetchUserAnswerRect.invoke().height())
        return Rect(0, rect.bottom, 0, top)
    }

    override fun analyzeRect(): Rect {
        val rect = answerRect()
        view!!.findViewById<ViewPager2>(R.id.vp_content).apply {
            // The analysis band runs from the answer band's bottom to the pager's bottom, e.g.
            // 580..1500.
            val bottom = viewRect().bottom
            return Rect(0, rect.bottom, 0, bottom)
        }
    }

    /**
     * 按当前页面的测量高度设置viewpager2的高度
     * [position] 当前页面位置
     */
    private fun setViewPage2Height(position: Int) {
        // Child 0 of a ViewPager2 is its RecyclerView. If the page at position is not laid out
        // yet, findViewByPosition returns null and the height stays unchanged.
        view!!.findViewById<ViewPager2>(R.id.vp_content).run pager@{
            (getChildAt(0) as RecyclerView).layoutManager?.let { layoutManager ->
                layoutManager.findViewByPosition(position)?.apply {
                    // Uses an exact width and an unspecified height, so the page reports its
                    // natural content height.
                    measure(
                        View.MeasureSpec.makeMeasureSpec(this@pager.width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    val measuredHeight = measuredHeight
                    this@pager.layoutParams.apply {
                        height = measuredHeight
                    }.run {
                        // Assigning layoutParams back triggers a new layout, so the pager resizes
                        // to the page.
                        this@pager.layoutParams = this
                    }
                }
            }
        }
    }
}
