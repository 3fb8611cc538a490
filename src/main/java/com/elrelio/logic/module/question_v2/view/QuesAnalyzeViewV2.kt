/*
 * Fills the question-analysis panel: error reasons, exam points, answer or step analysis, video,
 * reference answer and the split question image, all inflated from layout_analyze_v2. Callers push
 * data through the setters, and each setter shows or hides its own section. Error reasons work as
 * a two-mode editor: isShowSave selects between a read-only view of the selected reasons and an
 * edit view of all reasons, and updateErrorReason redraws the list for the current mode.
 * Step-resolve clicks reach the host only through the onStepQuesResolveClick and
 * onStepVideoResolveClick callbacks.
 */
package com.elrelio.logic.module.question_v2.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.FlexboxLayoutManager
import com.elneren.common.ext.color
import com.elneren.common.ext.drawable
import com.elneren.common.ext.drawableLeft
import com.elneren.common.ext.gone
import com.elneren.common.ext.dp
import com.elneren.common.ext.lineUpEnd
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.common.ui.RoundImageView
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.session.navigation.SessionNavigator
import com.elrelio.logic.module.question_v2.adapter.QuesErrorReasonAdapter
import com.elrelio.logic.module.question_v2.adapter.StepResolveAdapter
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.service_lib.api.bean.ErrorReason
import com.elrelio.service_lib.api.bean.QuesStepResolve

class QuesAnalyzeViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * One adapter serves every error-reason refresh; the init block touches it, so it is created
     * when the view is built.
     */
    private val errorReasonAdapter: QuesErrorReasonAdapter by lazy { QuesErrorReasonAdapter() }

    init {
        inflate(context, R.layout.layout_analyze_v2, this)

        // The flexbox manager wraps reason chips onto new lines instead of laying them out in a
        // single row or column.
        findViewById<RecyclerView>(R.id.flex_error_reason).apply {
            layoutManager = FlexboxLayoutManager(context)
            adapter = errorReasonAdapter
        }
    }

    /**
     * Null until setStepAnalyze first runs. If a caller assigns it earlier, setStepAnalyze reuses
     * it as is and attaches neither a layout manager nor the iv_right click routing.
     */
    var adapter: StepResolveAdapter? = null

    /**
     * 设置AI答疑入口
     */
    fun showAIAnswer(quesId: Int, flag: Boolean) {
        // 是否展示AI答疑入口
        findViewById<ImageView>(R.id.iv_try_ai_qa).visibility = if (flag) View.VISIBLE else View.GONE

        // The click handler is set on every call, even when flag hides the icon; it goes through
        // checkLoginEV before opening the question's AI session.
        findViewById<ImageView>(R.id.iv_try_ai_qa).checkLoginEV {
            SessionNavigator.routerQuestion(quesId.toLong())
        }
    }

    /**
     * 题库来源
     */
    fun setFromBack(paperName: String) {
        findViewById<TextView>(R.id.tv_from_bank).visible()
        findViewById<View>(R.id.view_from_bank).visibility = View.VISIBLE
        // paperName is substituted into the ques_bank_from format string.
        findViewById<TextView>(R.id.tv_from_bank).text = String.format(context.getString(R.string.ques_bank_from), paperName)
    }

    fun goneTopMargin() {
        findViewById<View>(R.id.top_margin).gone()
    }

    /**
     * Holds the full reason list; selection toggles flip the selected flag on the ErrorReason
     * items the adapter hands back.
     */
    private var errorReasons: List<ErrorReason> = emptyList()
    var onStepQuesResolveClick: ((QuesStepResolve) -> Unit)? = null
    var onStepVideoResolveClick: ((QuesStepResolve) -> Unit)? = null
    /**
     * True means edit mode: every reason is listed, taps toggle selection, and the button reads
     * 保存. False means only selected reasons are shown and the button reads 修改.
     */
    private var isShowSave = false

    /**
     * 设置错题原因
     */
    fun setErrorReason(errorReasons: List<ErrorReason>?, isSaveErrorReason: Boolean, toSaveErrorReason: (List<Int>) -> Unit) {
        this.errorReasons = errorReasons ?: emptyList()

        // 是否有错题原因
        val isShow = !errorReasons.isNullOrEmpty()
        findViewById<LinearLayout>(R.id.ll_error_reason).visibility = if (isShow) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.flex_error_reason).visibility = if (isShow) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_line_1).visibility = if (isShow) View.VISIBLE else View.GONE

        // 是否显示保存选择原因按钮
        isShowSave = !isSaveErrorReason
        // For a null list, count yields null and null == 0 is false, so the button stays enabled.
        // An empty list, or one with nothing selected, gives 0 and disables it.
        findViewById<TextView>(R.id.tv_change_error_reason).isEnabled = !(errorReasons?.count { it.selected } == 0)
        updateErrorReason()
        findViewById<TextView>(R.id.tv_change_error_reason).click {
            // In edit mode the selected ids go to the caller and the mode stays unchanged; only
            // saveErrorReason flips it. In view mode a click switches into edit mode.
            if (isShowSave) {
                val toSaveErrorReasonIds = errorReasonAdapter.data
                    .filter { it.selected }
                    .map { it.errorReasonId }
                toSaveErrorReason.invoke(toSaveErrorReasonIds)
            } else {
                saveErrorReason()
            }
        }
    }

    /**
     * Public so a caller can switch modes itself, for example after its save succeeds.
     */
    fun saveErrorReason() {
        isShowSave = !isShowSave
        updateErrorReason()
    }

    private fun updateErrorReason() {
        findViewById<TextView>(R.id.tv_change_error_reason).text = if (isShowSave) "保存" else "修改"
        // With three reasons and one selected, view mode lists one item and edit mode lists all
        // three.
        errorReasonAdapter.setNewData(if (isShowSave) errorReasons else errorReasons.filter { it.selected })
        // The listener is replaced on each refresh, and taps are ignored outside edit mode.
        errorReasonAdapter.setOnItemClickListener { _, _, position ->
            if (isShowSave) {
                errorReasonAdapter.getItem(position)?.selected = !(errorReasonAdapter.getItem(position)?.selected ?: false)
                errorReasonAdapter.notifyDataSetChanged()
                // Saving needs at least one selected reason.
                findViewById<TextView>(R.id.tv_change_error_reason).isEnabled = errorReasonAdapter.data.count { it.selected } != 0
            }
        }
    }

    /**
     * 设置考试重点
     */
    fun setExamPoint(knowSpecialName: List<String>) {
        val isShow = knowSpecialName.isNotEmpty()
        findViewById<TextView>(R.id.tv_exam_point_title).visible(isShow)
        findViewById<FlexboxLayout>(R.id.flex_box_exam_point).visible(isShow)
        if (isShow) {
            // Clearing the old chips first keeps repeated calls from stacking duplicates.
            findViewById<FlexboxLayout>(R.id.flex_box_exam_point).removeAllViews()
            knowSpecialName.forEach {
                findViewById<FlexboxLayout>(R.id.flex_box_exam_point).addView(TextView(context).apply {
                    text = it
                    textSize = 16f
                    setTextColor(color(context, R.color.mba_primary_text_color))
                    drawableLeft(drawable(context, R.drawable.ic_exam_point))
                    compoundDrawablePadding = 6.dp
                    layoutParams = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        // The existing left and top margins are kept; 20dp on the right and 16dp
                        // below space out the chips.
                        setMargins(leftMargin, topMargin, 20.dp, 16.dp)
                    }
                })
            }
        }
    }

    /**
     * 设置 / 加载答案解析
     */
    fun setAnswerAnalyze(data: String?) {
        // 隐藏ui
        findViewById<RecyclerView>(R.id.rv_step_resolve).gone()

        // Plain analysis replaces step analysis, so the step list is always hidden and the title
        // and text appear only for non-empty data.
        findViewById<TextView>(R.id.tv_resolve_title).visible(!data.isNullOrEmpty())
        findViewById<FlexibleRichTextView>(R.id.tv_resolve).visible(!data.isNullOrEmpty())
        // Trailing whitespace is trimmed before lineUpEnd formats the text.
        findViewById<FlexibleRichTextView>(R.id.tv_resolve).text = data?.trimEnd().lineUpEnd()
    }

    /**
     * 设置/加载分步解析
     */
    fun setStepAnalyze(stepAnalysis: List<QuesStepResolve>) {
        findViewById<RecyclerView>(R.id.rv_step_resolve).visible()
        findViewById<TextView>(R.id.tv_resolve_title).visible()
        findViewById<FlexibleRichTextView>(R.id.tv_resolve).gone()

        // Layout manager, adapter binding and click routing are set up only when the adapter is
        // first created. A video resolve is checked before a question resolve, and items that are
        // neither are ignored.
        val adapter = adapter ?: StepResolveAdapter().also { a ->
            findViewById<RecyclerView>(R.id.rv_step_resolve).layoutManager = LinearLayoutManager(context)
            findViewById<RecyclerView>(R.id.rv_step_resolve).adapter = a
            a.setOnItemChildClickListener { _, view, position ->
                if (view.id == R.id.iv_right) {
                    val qsr = a.data[position]
                    if (qsr.isVideoResolve()) {
                        onStepVideoResolveClick?.invoke(qsr)
                    } else if (qsr.isQuesResolve()) {
                        onStepQuesResolveClick?.invoke(qsr)
                    }
                }
            }
        }
        this.adapter = adapter

        // Each call replaces the previous steps wholesale.
        adapter.setNewData(stepAnalysis)
    }

    /**
     * 设置视频
     */
    fun setVideoInVideoContainer(block: (ViewGroup) -> Boolean) {
        // The block receives the container and returns whether it placed a video; that result
        // shows or hides both the title and the container.
        block.invoke(findViewById<CardView>(R.id.video_container)).let {
            findViewById<TextView>(R.id.tv_video_title).visible(it)
            findViewById<CardView>(R.id.video_container).visible(it)
        }
    }

    /**
     * 设置参考答案
     */
    fun setReferenceAnswer(context: String?) {
        if (context.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_reference_answer_title).gone()
            findViewById<FlexibleRichTextView>(R.id.tv_reference_answer).gone()
        } else {
            findViewById<TextView>(R.id.tv_reference_answer_title).visible()
            findViewById<FlexibleRichTextView>(R.id.tv_reference_answer).visible()
            findViewById<FlexibleRichTextView>(R.id.tv_reference_answer).text = context.trimEnd().lineUpEnd()
        }
    }

    /**
     * 设置图片题（拆分后）
     */
    fun setSplitQuesImage(url: String?) {
        findViewById<RoundImageView>(R.id.iv_split_ques).visible(!url.isNullOrEmpty())
        // The listener is attached even when the image is hidden; a null url makes the click do
        // nothing.
        findViewById<RoundImageView>(R.id.iv_split_ques).click {
            url?.let {
                MbaRouter.routerWithUrl(it)
            }
        }
    }

    /**
     * 获取参考答案的区域
     */
    fun fetchReferenceAnswerRect(): Rect = Rect(left, findViewById<TextView>(R.id.tv_reference_answer_title).top, right, findViewById<FlexibleRichTextView>(R.id.tv_reference_answer).bottom)
}
