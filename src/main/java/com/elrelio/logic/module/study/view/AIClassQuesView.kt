/*
 * Renders one card in one of two modes, a knowledge-point summary (setQuesData) or a mock-exam
 * list (setExamData); each call shows its own container and hides the other. Button handlers
 * report progress upward through the requestNextKnowSpecial and requestNextExam callbacks with
 * code 1 for a direct advance, or with 2 or 3 when the skip dialog answers first. Two long
 * rich-text blocks start capped at four lines. An expand icon appears only after a post-layout
 * measurement finds hidden lines, and an observable flag switches between capped and full height.
 * A Main-dispatcher coroutine scope follows the window attachment.
 */
package com.elrelio.logic.module.study.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.drawable
import com.elneren.common.ext.drawableEnd
import com.elneren.common.ext.drawableLeft
import com.elneren.common.ext.dp
import com.elneren.common.ext.isVisible
import com.elneren.common.ext.orZero
import com.elneren.common.ext.setPaddingBottom
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.course.ui.LandVideoPlayerActivity
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.widget.CustomTextView
import com.elrelio.service_lib.api.bean.AIClassQuesConfigBean
import com.elrelio.service_lib.api.bean.AistKnowExamBean
import com.elrelio.service_lib.api.bean.AistKnowSpecialBean
import com.elrelio.service_lib.api.bean.Exam
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs
import kotlin.properties.Delegates
import per.goweii.anylayer.AnyLayer

/**
 * Works as a CoroutineScope so that work launched from it runs on the main thread and ends when
 * the view leaves the window.
 */
class AIClassQuesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), CoroutineScope {

    /**
     * Kept as a var because onAttachedToWindow swaps in a fresh Job after onDetachedFromWindow has
     * cancelled the old one.
     */
    private var job = Job()
    /**
     * Built again on every read, so it always wraps the current job and never a cancelled one left
     * from an earlier attachment.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main.plus(job)

    /**
     * Gets 1 when the exam list advances directly, or the dialog's 2 or 3; while null, those
     * clicks do nothing.
     */
    var requestNextExam: ((Int) -> Unit)? = null
    /**
     * Gets 1 from the statuses 14 to 16 advance button, or 2 or 3 from the skip dialog under
     * statuses 12 and 13.
     */
    var requestNextKnowSpecial: ((Int) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_ai_class_ques, this)
    }

    /**
     * Binds the knowledge-point mode. Every indicator takes its visibility and content from the
     * bean, and aistConfig.aistStatus picks which rows and button actions apply; toExam gets the
     * bean's knowSpecialId when the user picks a practice action.
     */
    fun setQuesData(
        aistKnowSpecialBean: AistKnowSpecialBean,
        aistConfig: AIClassQuesConfigBean,
        toExam: (knowSpecialId: Int?) -> Unit
    ) {
        findViewById<LinearLayout>(R.id.ll_exam).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_ques).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_ques_exam_year_tab).visibility =
            if (aistKnowSpecialBean.examYearTab.isNullOrBlank()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_ques_exam_year_tab).text = aistKnowSpecialBean.examYearTab
        findViewById<TextView>(R.id.tv_ques_title).text = aistKnowSpecialBean.knowSpecialName ?: ""
        findViewById<CustomTextView>(R.id.tv_ques_mastery).text =
            aistKnowSpecialBean.studyDegreeName + "%"
        findViewById<CustomTextView>(R.id.tv_ques_mastery_target).text =
            aistKnowSpecialBean.studyDegreeAimName + "%"
        findViewById<CustomTextView>(R.id.tv_ques_mastery_change).visibility =
            if (aistKnowSpecialBean.studyDegreeChange == 0) View.GONE else View.VISIBLE
        // A zero change keeps the row hidden and leaves its old text and icon unchanged; only a
        // nonzero change rebinds them.
        if (aistKnowSpecialBean.studyDegreeChange != 0) {
            findViewById<CustomTextView>(R.id.tv_ques_mastery_change).text =
                SpanUtils().append(aistKnowSpecialBean.studyDegreeChangeName ?: "")
                    .append("%").setFontSize(6, true).create()
            // The sign picks both colour and arrow: a change of 5 gets the first colour and the up
            // icon, and -5 gets the second colour and the down icon. The text itself comes from
            // studyDegreeChangeName, not from the number.
            findViewById<CustomTextView>(R.id.tv_ques_mastery_change).setTextColor(
                if (aistKnowSpecialBean.studyDegreeChange.orZero() > 0) Color.parseColor(
                    "#FF37C43B"
                ) else Color.parseColor("#FFE55656")
            )
            findViewById<CustomTextView>(R.id.tv_ques_mastery_change)
                .drawableLeft(
                    context.drawable(
                        if (aistKnowSpecialBean.studyDegreeChange.orZero() > 0) R.drawable.ic_answer_up_1 else R.drawable.ic_answer_down_1
                    )
                )
        }
        findViewById<CustomTextView>(R.id.tv_ques_time_change).visibility =
            if (aistKnowSpecialBean.timeChange == 0) View.GONE else View.VISIBLE
        if (aistKnowSpecialBean.timeChange != 0) {
            // Only the magnitude is printed, since the arrow carries the sign: timeChange = -8
            // shows "8s" with the down icon.
            findViewById<CustomTextView>(R.id.tv_ques_time_change).text =
                SpanUtils().append(abs(aistKnowSpecialBean.timeChange.orZero()).toString())
                    .append("s").setFontSize(6, true).create()
            // The colours are swapped compared with mastery: a positive time change gets the
            // colour that mastery uses for a drop.
            findViewById<CustomTextView>(R.id.tv_ques_time_change).setTextColor(
                if (aistKnowSpecialBean.timeChange.orZero() > 0) Color.parseColor(
                    "#FFE55656"
                ) else Color.parseColor("#FF37C43B")
            )
            findViewById<CustomTextView>(R.id.tv_ques_time_change).drawableLeft(
                context.drawable(
                    if (aistKnowSpecialBean.timeChange.orZero() > 0) R.drawable.ic_answer_up_2 else R.drawable.ic_answer_down_2
                )
            )
        }
        findViewById<CustomTextView>(R.id.tv_ques_time).text =
            aistKnowSpecialBean.timeCurName + "s"
        findViewById<CustomTextView>(R.id.tv_ques_time_target).text =
            "${aistKnowSpecialBean.timeAim}s"
        // Status 12 hides the previous-attempt row, and every other status, including unknown
        // ones, shows it.
        findViewById<LinearLayout>(R.id.ll_ques_last).visibility =
            when (aistConfig.aistStatus) {
                12 -> {
                    View.GONE
                }

                else -> {
                    View.VISIBLE
                }
            }
        if (findViewById<LinearLayout>(R.id.ll_ques_last).isVisible) {
            // Null right counts and null average times print as 0, so a missing record reads as
            // zero and not as "null".
            findViewById<TextView>(R.id.tv_ques_last_info).text =
                "答对 ${aistKnowSpecialBean.rightCntLast ?: 0}/${aistKnowSpecialBean.examCntLast} 题  |  单题用时 ${aistKnowSpecialBean.lastTimeAvg ?: 0}秒"
        }
        // Shown only under status 12 with non-blank advice, so it never appears together with the
        // previous-attempt row, which status 12 hides.
        findViewById<LinearLayout>(R.id.ll_know_advice).visibility =
            if (aistKnowSpecialBean.knowAdvice.isNullOrBlank() || aistConfig.aistStatus != 12) View.GONE else View.VISIBLE
        if (findViewById<LinearLayout>(R.id.ll_know_advice).isVisible) {
            // The run of leading spaces pushes the first line of advice to the right, while the
            // lines that wrap under it start at the left edge.
            findViewById<FlexibleRichTextView>(R.id.tv_know_advice).setText(
                "                  " + (aistKnowSpecialBean.knowAdvice ?: "")
            )
            // Runs again on every bind, so fresh advice always starts collapsed and the expand
            // icon is worked out again for the new text.
            bindKnowAdviceExpand()
        }
        findViewById<ImageView>(R.id.tv_ques_target_reached).visibility = when (aistConfig.aistStatus) {
            14, 15, 16 -> {
                View.VISIBLE
            }

            else -> {
                View.GONE
            }
        }
        // The larger bottom padding under statuses 14 to 16 leaves room for the target-reached
        // image below the content.
        if(findViewById<ImageView>(R.id.tv_ques_target_reached).isVisible) {
            findViewById<FrameLayout>(R.id.content_ai_class_ques).setPaddingBottom(54.dp)
        }else{
            findViewById<FrameLayout>(R.id.content_ai_class_ques).setPaddingBottom(24.dp)
        }
        findViewById<LinearLayout>(R.id.layout_video).visibility =
            if (aistKnowSpecialBean.quesCourseList.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The adapter is rebuilt only for a non-empty list. For an empty one the section is hidden
        // and the old adapter is left in place.
        aistKnowSpecialBean.quesCourseList.takeIf { !it.isNullOrEmpty() }?.let { quesCourseList ->
            findViewById<RecyclerView>(R.id.rv_video).layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            findViewById<RecyclerView>(R.id.rv_video).adapter =
                AIClassQuesVideoAdapter(quesCourseList).apply {
                    // The click reads fileId from the bean at that position and passes an empty
                    // string if the index is out of range or the id is null.
                    setOnItemClickListener { _, _, position ->
                        LandVideoPlayerActivity.start(
                            this@AIClassQuesView.context,
                            aistKnowSpecialBean.quesCourseList?.getOrNull(position)?.fileId ?: ""
                        )
                    }
                }
        }
        // Statuses 12 and 13 put the skip-dialog flow on the first button and practice on the
        // second; statuses 14 to 16 put practice on the first and a direct advance with code 1 on
        // the second. Any other status leaves both buttons as the last bind set them.
        when (aistConfig.aistStatus) {
            12 -> {
                findViewById<TextView>(R.id.tv_ques_strengthen).text = "下一个任务"
                findViewById<TextView>(R.id.tv_ques_next_point).text = "考点提分 试题专练"
                findViewById<TextView>(R.id.tv_ques_strengthen).click {
                    // The next-task request goes out only after the user picks an option in the
                    // dialog; closing it sends nothing.
                    showSkipTaskDialog {
                        requestNextKnowSpecial?.invoke(it)
                    }
                }
                findViewById<TextView>(R.id.tv_ques_next_point).click {
                    toExam(aistKnowSpecialBean.knowSpecialId)
                }
            }

            13 -> {
                findViewById<TextView>(R.id.tv_ques_strengthen).text = "下一个任务"
                findViewById<TextView>(R.id.tv_ques_next_point).text = "提升刷题"
                findViewById<TextView>(R.id.tv_ques_strengthen).click {
                    showSkipTaskDialog {
                        requestNextKnowSpecial?.invoke(it)
                    }
                }
                findViewById<TextView>(R.id.tv_ques_next_point).click {
                    toExam(aistKnowSpecialBean.knowSpecialId)
                }
            }

            14 -> {
                findViewById<TextView>(R.id.tv_ques_strengthen).text = "加强训练"
                findViewById<TextView>(R.id.tv_ques_next_point).text = "开启下一考点"
                findViewById<TextView>(R.id.tv_ques_strengthen).click {
                    toExam(aistKnowSpecialBean.knowSpecialId)
                }
                findViewById<TextView>(R.id.tv_ques_next_point).click {
                    requestNextKnowSpecial?.invoke(1)
                }
            }

            15 -> {
                findViewById<TextView>(R.id.tv_ques_strengthen).text = "加强训练"
                findViewById<TextView>(R.id.tv_ques_next_point).text = "开启下一科目"
                findViewById<TextView>(R.id.tv_ques_strengthen).click {
                    toExam(aistKnowSpecialBean.knowSpecialId)
                }
                findViewById<TextView>(R.id.tv_ques_next_point).click {
                    requestNextKnowSpecial?.invoke(1)
                }
            }

            16 -> {
                findViewById<TextView>(R.id.tv_ques_strengthen).text = "加强训练"
                findViewById<TextView>(R.id.tv_ques_next_point).text = "开启模考实战"
                findViewById<TextView>(R.id.tv_ques_strengthen).click {
                    toExam(aistKnowSpecialBean.knowSpecialId)
                }
                findViewById<TextView>(R.id.tv_ques_next_point).click {
                    requestNextKnowSpecial?.invoke(1)
                }
            }
        }
    }

    /**
     * Binds the mock-exam mode. It rebuilds one subject row per non-null exam, fills the tip
     * block, and wires the next button, which checks the exam statuses at click time.
     */
    fun setExamData(aistKnowExamBean: AistKnowExamBean) {
        findViewById<LinearLayout>(R.id.ll_exam).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_ques).visibility = View.GONE
        findViewById<TextView>(R.id.tv_ai_class_exam_title).text =
            "${aistKnowExamBean.examYear}年真题模考实战"
        findViewById<TextView>(R.id.tv_rule_content).text = aistKnowExamBean.ruleContent
        // Clearing first makes repeated binds replace the rows and not add duplicates.
        findViewById<LinearLayout>(R.id.ll_ai_class_exam_list).removeAllViews()
        // filterNotNull runs before withIndex, so indices count only real exams and the first
        // non-null item always gets the zero margin.
        aistKnowExamBean.examList?.filterNotNull()?.withIndex()?.forEach {
            // Inflating against the parent with attachToRoot false gives the row LinearLayout
            // params, which is why the cast on the next line succeeds before addView.
            LayoutInflater.from(context).inflate(
                R.layout.item_ai_class_exam_subject,
                findViewById<LinearLayout>(R.id.ll_ai_class_exam_list),
                false
            ).apply {
                (layoutParams as? LinearLayout.LayoutParams)?.marginStart =
                    if (it.index == 0) 0 else 4.dp
                bindExamItem(this, it.value)
                this@AIClassQuesView.findViewById<LinearLayout>(R.id.ll_ai_class_exam_list).addView(this)
            }
        }
        findViewById<LinearLayout>(R.id.fl_ai_class_exam_tip).visibility =
            if (aistKnowExamBean.tipContent.isNullOrBlank()) View.GONE else View.VISIBLE
        // Reached only when tipContent is not blank, so the concatenation below never adds "null".
        if (findViewById<LinearLayout>(R.id.fl_ai_class_exam_tip).visibility == View.VISIBLE) {
            findViewById<FlexibleRichTextView>(R.id.tv_ai_class_exam_tip).setText(
                "                  " + aistKnowExamBean.tipContent
            )
            bindExamTipExpand()
        }
        findViewById<TextView>(R.id.tv_ai_class_exam_next).click {
            // Any exam still at status 0 opens the skip dialog and forwards its 2 or 3. Exams with
            // a null status are dropped by mapNotNull and don't trigger it, so a list of statuses
            // [1, 4, null] advances at once with 1.
            if (aistKnowExamBean.examList?.mapNotNull { it?.examStatus }
                    ?.contains(0) == true) {
                showSkipTaskDialog {
                    requestNextExam?.invoke(it)
                }
            } else {
                requestNextExam?.invoke(1)
            }
        }
    }

    /**
     * Fills one inflated subject row. Statuses 1 and 4 show the score view, 2 and 3 show a fixed
     * status label, and anything else, including 0 and null, shows the to-exam label with a
     * trailing icon.
     */
    private fun bindExamItem(itemView: View, exam: Exam) {
        val tvExamSubjectName: TextView = itemView.findViewById(R.id.tv_exam_subject_name)
        val tvExamTimeSuggest: TextView = itemView.findViewById(R.id.tv_exam_time_suggest)
        val tvExamScore: TextView = itemView.findViewById(R.id.tv_exam_score)
        val tvExamStatus: TextView = itemView.findViewById(R.id.tv_exam_status)
        tvExamSubjectName.text = exam.subjectName ?: ""
        tvExamTimeSuggest.visibility =
            if (exam.timeSuggestName.isNullOrBlank()) View.GONE else View.VISIBLE
        tvExamTimeSuggest.text = "限时${exam.timeSuggestName ?: ""}"
        // Status 1 shows the score, status 4 means the paper was submitted
        val showScoreView =
            exam.examStatus == 1 || exam.examStatus == 4
        tvExamScore.visibility = if (showScoreView) View.VISIBLE else View.GONE
        tvExamStatus.visibility = if (showScoreView) View.GONE else View.VISIBLE
        // The score and status views are exclusive: exactly one of them is visible for any status.
        if (showScoreView) {
            tvExamScore.text = when (exam.examStatus) {
                4 -> {
                    "已交卷"
                }

                else -> {
                    // The exam score comes first with its own font size, then " / " and the total,
                    // so "72" and "100" read as "72 / 100".
                    SpanUtils()
                        .append(exam.scoreExamName ?: "")
                        .setFontSize(24, true)
                        .append( " / ")
                        .append(exam.scoreTotalName ?: "")
                        .create()
                }
            }
        } else {
            when (exam.examStatus) {
                2 -> {
                    tvExamStatus.text = "AI批改中"
                    tvExamStatus.setTextColor(Color.parseColor("#482DDA"))
                    // Only the fallback branch sets a trailing icon, so statuses 2 and 3 clear it
                    // explicitly.
                    tvExamStatus.drawableEnd(null)
                }

                3 -> {
                    tvExamStatus.text = "批改失败"
                    tvExamStatus.setTextColor(context.color(R.color.mba_money_color))
                    tvExamStatus.drawableEnd(null)
                }

                else -> {
                    tvExamStatus.text = "去做题"
                    tvExamStatus.setTextColor(Color.parseColor("#482DDA"))
                    tvExamStatus.drawableEnd(context.drawable(R.drawable.ic_to_exam))
                }
            }
        }
        // The whole row routes by routerUrl whatever the status, including while grading is in
        // progress.
        itemView.click {
            MbaRouter.routerWithUrl(exam.routerUrl)
        }
    }

    /**
     * Every assignment runs the callback, even when the value is unchanged. Writing false again
     * still caps the inner text at four lines and resets the icon to expand.
     */
    private var isKnowAdviceExpanded: Boolean by Delegates.observable(false) { _, _, expanded ->
        val tvKnowAdvice = findViewById<FlexibleRichTextView>(R.id.tv_know_advice)
        applyMaxLines(tvKnowAdvice, if (expanded) Int.MAX_VALUE else KNOW_ADVICE_MAX_LINES)
        findViewById<ImageView>(R.id.iv_expanded).setImageResource(
            if (expanded) R.drawable.ic_ai_class_ques_collapse else R.drawable.ic_ai_class_ques_expand
        )
    }

    /**
     * Starts collapsed with the icon hidden, then shows the icon only if measurement after layout
     * finds more content than the capped height.
     */
    private fun bindKnowAdviceExpand() {
        isKnowAdviceExpanded = false
        findViewById<ImageView>(R.id.iv_expanded).visibility = View.GONE
        val tvKnowAdvice = findViewById<FlexibleRichTextView>(R.id.tv_know_advice)
        // If the advice is already laid out with no layout pending, its size is final and the
        // check goes onto the message queue. If not, the check waits for the next layout.
        if (ViewCompat.isLaidOut(tvKnowAdvice) && !tvKnowAdvice.isLayoutRequested) {
            findViewById<ImageView>(R.id.iv_expanded).post {
                findViewById<ImageView>(R.id.iv_expanded).visibility = if (isOverflow(
                        findViewById(R.id.tv_know_advice),
                        isKnowAdviceExpanded,
                        KNOW_ADVICE_MAX_LINES
                    )
                ) View.VISIBLE else View.GONE
            }
        } else {
            tvKnowAdvice.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    // The listener removes itself before scheduling, so the overflow check runs
                    // once per bind and not on every later relayout.
                    v.removeOnLayoutChangeListener(this)
                    // Posting lets the current layout pass finish before isOverflow reads width
                    // and height and calls measure.
                    findViewById<ImageView>(R.id.iv_expanded).post {
                        findViewById<ImageView>(R.id.iv_expanded).visibility = if (isOverflow(
                                findViewById(R.id.tv_know_advice),
                                isKnowAdviceExpanded,
                                KNOW_ADVICE_MAX_LINES
                            )
                        ) View.VISIBLE else View.GONE
                    }
                }
            })
        }
        // Tapping flips the flag, and its observer then switches between a four-line cap and
        // unlimited lines.
        findViewById<ImageView>(R.id.iv_expanded).click {
            isKnowAdviceExpanded = !isKnowAdviceExpanded
        }
    }

    /**
     * Mirrors isKnowAdviceExpanded for the exam tip block and its own icon, using
     * EXAM_TIP_MAX_LINES.
     */
    private var isExamTipExpanded: Boolean by Delegates.observable(false) { _, _, expanded ->
        val tvTip = findViewById<FlexibleRichTextView>(R.id.tv_ai_class_exam_tip)
        applyMaxLines(tvTip, if (expanded) Int.MAX_VALUE else EXAM_TIP_MAX_LINES)
        findViewById<ImageView>(R.id.iv_expanded_exam).setImageResource(
            if (expanded) R.drawable.ic_ai_class_ques_collapse else R.drawable.ic_ai_class_ques_expand
        )
    }

    /**
     * Same flow as bindKnowAdviceExpand, applied to the tip view and iv_expanded_exam.
     */
    private fun bindExamTipExpand() {
        isExamTipExpanded = false
        findViewById<ImageView>(R.id.iv_expanded_exam).visibility = View.GONE
        val examTipView = findViewById<FlexibleRichTextView>(R.id.tv_ai_class_exam_tip)
        if (ViewCompat.isLaidOut(examTipView) && !examTipView.isLayoutRequested) {
            findViewById<ImageView>(R.id.iv_expanded_exam).post {
                findViewById<ImageView>(R.id.iv_expanded_exam).visibility = if (isOverflow(
                        findViewById(R.id.tv_ai_class_exam_tip),
                        isExamTipExpanded,
                        EXAM_TIP_MAX_LINES
                    )
                ) View.VISIBLE else View.GONE
            }
        } else {
            examTipView.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    findViewById<ImageView>(R.id.iv_expanded_exam).post {
                        findViewById<ImageView>(R.id.iv_expanded_exam).visibility = if (isOverflow(
                                findViewById(R.id.tv_ai_class_exam_tip),
                                isExamTipExpanded,
                                EXAM_TIP_MAX_LINES
                            )
                        ) View.VISIBLE else View.GONE
                    }
                }
            })
        }
        findViewById<ImageView>(R.id.iv_expanded_exam).click {
            isExamTipExpanded = !isExamTipExpanded
        }
    }

    /**
     * Only direct TextView children are returned, so line caps never reach text nested deeper
     * inside the rich-text view.
     */
    private fun innerTextViews(richTextView: FlexibleRichTextView): List<TextView> =
        richTextView.children.filterIsInstance<TextView>().toList()

    /**
     * Each inner TextView gets the same cap, with an ellipsis at the end of the last visible line.
     */
    private fun applyMaxLines(richTextView: FlexibleRichTextView, maxLines: Int) {
        innerTextViews(richTextView).forEach { textView ->
            textView.maxLines = maxLines
            textView.ellipsize = TextUtils.TruncateAt.END
        }
    }

    // Measures the unrestricted content height and compares it with the current height
    private fun isOverflow(
        richTextView: FlexibleRichTextView,
        expanded: Boolean,
        collapsedMaxLines: Int,
    ): Boolean {
        // A view that has no width yet, such as one still gone or unmeasured, counts as not
        // overflowing, and the icon stays hidden.
        val width = richTextView.width
        if (width <= 0) return false
        val collapsedHeight = richTextView.height
        // The cap is lifted before measuring so measuredHeight reflects the whole text and not the
        // clipped height.
        applyMaxLines(richTextView, Int.MAX_VALUE)
        val widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        richTextView.measure(widthSpec, heightSpec)
        val fullHeight = richTextView.measuredHeight
        // The cap that matches the current expanded state is restored, so the check leaves no
        // visible change. Example: a four-line cap on six-line content gives a full height above
        // the laid-out height, so the result is true.
        applyMaxLines(richTextView, if (expanded) Int.MAX_VALUE else collapsedMaxLines)
        return fullHeight > collapsedHeight
    }

    /**
     * Opens a modal dialog that a tap outside cannot dismiss. The close icon dismisses without a
     * callback; "no longer push" sends 3 and "skip task" sends 2, and both dismiss.
     */
    private fun showSkipTaskDialog(requestNext: (status: Int) -> Unit) {
        AnyLayer.dialog(context)
            .gravity(Gravity.CENTER)
            .backgroundDimDefault()
            .cancelableOnTouchOutside(false)
            .contentView(R.layout.dialog_ai_class_ques_skip_task)
            .bindData {
                // The pill background is built in code: a 1f stroke with a 99f corner radius,
                // which rounds the ends of the button fully.
                it.requireView<TextView>(R.id.tv_no_longer_push)
                    .background = ShapeBuilder().apply {
                    stroke("#FFEEEEEE", 1f)
                    corner(99f)
                }.build()
            }
            .onClickToDismiss(com.misalix.router.R.id.iv_close)
            .onClickToDismiss({ _, view ->
                when (view.id) {
                    R.id.tv_no_longer_push -> {
                        requestNext(3)
                    }

                    R.id.tv_skip_task -> {
                        requestNext(2)
                    }
                }
            }, R.id.tv_no_longer_push, R.id.tv_skip_task)
            .show()
    }

    /**
     * A new Job replaces a cancelled one so the scope can run again after the view is detached and
     * attached again.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (job.isCancelled) {
            job = Job()
        }
    }

    /**
     * Cancelling here stops any coroutine launched from this view once it leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        job.cancel()
    }

    companion object {
        /**
         * Sets the collapsed line count for the advice and tip blocks. Text longer than this count
         * is ellipsized and gets the expand icon.
         */
        private const val KNOW_ADVICE_MAX_LINES = 4
        private const val EXAM_TIP_MAX_LINES = 4
    }
}
