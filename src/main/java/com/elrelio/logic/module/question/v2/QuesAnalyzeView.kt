/*
 * The analysis block of the old answering pages (question/ui/paper, cloze and photo-search
 * results): right answer, exam points, plain or step analysis, the video analysis entry and the
 * split-question image, inflated from layout_analyze_v2 like QuesAnalyzeViewV2. The host hands in
 * an OnAnalyzeConfigure before setNewData; a tap on the video entry asks it to play a bought video
 * or to buy it.
 */
package com.elrelio.logic.module.question.v2

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.google.android.flexbox.FlexboxLayout
import com.elneren.common.ext.gone
import com.elneren.common.ext.lineUpEnd
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.common.ui.RoundImageView
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.adapter.StepResolveAdapter
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.QuesChild
import com.elrelio.service_lib.api.bean.QuesDetail
import com.elrelio.service_lib.api.bean.QuesStepResolve
import com.elrelio.service_lib.api.bean.QuesVideo

/**
 * Both setNewData overloads take the same five fields from a question or a sub-question, then run
 * bind and refreshVideoBuyStatus. In bind, each section's title and body are shown or hidden
 * together depending on whether their data is empty. Every view is looked up by id on each call.
 * The video click handler is set once in init and reads quesVideo at tap time.
 * refreshVideoBuyStatus can also be called on its own, and it decides whether a tap plays or buys.
 */
class QuesAnalyzeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * 解析区域的宿主配置：视频可见性、播放与购买
     */
    interface OnAnalyzeConfigure {
        fun fetchVisible(): Boolean
        fun setPageVisibleObserver(callback: ViewPage2LifecycleCallback)
        fun onBuyVideo()
        fun onStartPlay()
    }

    /**
     * The renamed setter avoids a JVM clash with setOnAnalyzeConfigure below; both write the same
     * field.
     */
    @set:JvmName("assignAnalyzeConfigure")
    var onAnalyzeConfigure: OnAnalyzeConfigure? = null

    private var quesVideo: QuesVideo? = null

    init {
        inflate(context, R.layout.layout_analyze_v2, this)
        findViewById<CardView>(R.id.video_container).click {
            // A tap before any video is bound, or with no configure set, does nothing.
            val video = quesVideo ?: return@click
            if (video.isBuy) onAnalyzeConfigure?.onStartPlay() else onAnalyzeConfigure?.onBuyVideo()
        }
    }

    fun setOnAnalyzeConfigure(configure: OnAnalyzeConfigure?) {
        onAnalyzeConfigure = configure
    }

    fun setNewData(detail: QuesDetail) {
        bind(detail.sign, detail.analysis, detail.stepAnalysisList, detail.knowSpecialNameList,
            detail.splitQuesRouter)
        refreshVideoBuyStatus(detail.analysisVideo)
    }

    fun setNewData(child: QuesChild) {
        bind(child.sign, child.analysis, child.stepAnalysisList, child.knowSpecialNameList,
            child.splitQuesRouter)
        refreshVideoBuyStatus(child.analysisVideo)
    }

    private fun bind(
        right: String?, analysis: String?, steps: List<QuesStepResolve>?,
        examPoints: List<String>?, splitRouter: String?
    ) {
        // 参考答案
        findViewById<TextView>(R.id.tv_reference_answer_title).visible(!right.isNullOrEmpty())
        findViewById<FlexibleRichTextView>(R.id.tv_reference_answer).apply {
            visible(!right.isNullOrEmpty())
            text = right?.trimEnd().lineUpEnd()
        }
        // 考试重点
        val points = examPoints.orEmpty()
        findViewById<TextView>(R.id.tv_exam_point_title).visible(points.isNotEmpty())
        findViewById<FlexboxLayout>(R.id.flex_box_exam_point).apply {
            visible(points.isNotEmpty())
            // Old chips are removed first so that binding again does not stack them; each point
            // becomes a plain TextView.
            removeAllViews()
            points.forEach { addView(TextView(context).apply { text = it }) }
        }
        // 分步解析优先，否则显示文字解析
        val rvStep = findViewById<RecyclerView>(R.id.rv_step_resolve)
        val resolve = findViewById<FlexibleRichTextView>(R.id.tv_resolve)
        // Steps win: with steps [s1] and analysis text both present, only the step list shows.
        // Each bind makes a new layout manager and adapter.
        if (!steps.isNullOrEmpty()) {
            rvStep.visible()
            resolve.gone()
            rvStep.layoutManager = LinearLayoutManager(context)
            rvStep.adapter = StepResolveAdapter().apply { setNewData(steps) }
        } else {
            rvStep.gone()
            resolve.visible(!analysis.isNullOrEmpty())
            resolve.text = analysis?.trimEnd().lineUpEnd()
        }
        // The title shows if either body has content; with no steps and an empty analysis, the
        // title and both bodies are hidden.
        findViewById<TextView>(R.id.tv_resolve_title).visible(!steps.isNullOrEmpty() || !analysis.isNullOrEmpty())
        // 拆解题
        findViewById<RoundImageView>(R.id.iv_split_ques).apply {
            visible(!splitRouter.isNullOrEmpty())
            // The listener is set even when the image is hidden; a null route makes the tap do
            // nothing.
            click { splitRouter?.let { MbaRouter.routerWithUrl(it) } }
        }
    }

    /**
     * 视频解析：有视频时显示课程名与购买状态
     */
    fun refreshVideoBuyStatus(video: QuesVideo?) {
        // Stored first, so the click handler from init sees the new video even when it is null.
        quesVideo = video
        val title = findViewById<TextView>(R.id.tv_video_title)
        title.visible(video != null)
        findViewById<CardView>(R.id.video_container).visible(video != null)
        if (video != null) {
            // A video not yet bought gets the ques_video_not_buy string appended in full-width
            // parentheses.
            title.text = if (video.isBuy) video.sectionTitle
            else "${video.sectionTitle}（${context.getString(R.string.ques_video_not_buy)}）"
        }
    }

    fun setTextIsSelectable(selectable: Boolean) {
        // Only the text analysis and the reference answer change; step items and exam point chips
        // keep their setting.
        findViewById<FlexibleRichTextView>(R.id.tv_resolve).changeTextIsSelectable(selectable)
        findViewById<FlexibleRichTextView>(R.id.tv_reference_answer).changeTextIsSelectable(selectable)
    }

    /**
     * 获取参考答案的区域
     */
    fun fetchReferenceAnswerRect(): Rect = Rect(
        left, findViewById<View>(R.id.tv_reference_answer_title).top, right,
        findViewById<View>(R.id.tv_reference_answer).bottom
    )
}
