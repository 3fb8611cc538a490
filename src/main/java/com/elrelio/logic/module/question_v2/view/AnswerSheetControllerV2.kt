/*
 * Shows a grid of the paper's questions with a submit bar below it, all fed by an optional data
 * provider. onShow clears the last picked question, loads the paper into the grid adapter and
 * rebuilds the bottom bar. Tapping a cell stores its indices and hides the view, and onHide then
 * passes them to onIndexChecked. The submit button sends onSubmit a correction type and the count
 * flag, chosen from enabledAI, isChecked and isCountAmple. The toggle and the two refresh methods
 * restyle the button and show or hide popup_view, and lastAIBtnText keeps the AI label so it can
 * be restored.
 */
package com.elrelio.logic.module.question_v2.view

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.common.ui.titlebar.SimpleTitleBar
import com.elrelio.logic.R
import com.elrelio.logic.module.question.adapter.ExamAnswerSheetAdapter
import com.elrelio.logic.module.question_v2.model.ResolveType
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.widget.FrameView

class AnswerSheetControllerV2(
    frameView: FrameView,
    private val dataProvider: OnWithoutDataProvider?,
) : QuesViewController(frameView) {

    private val bottom_layout: ConstraintLayout? = frameView.findViewById(R.id.bottom_layout)
    private val tv_paper_name: TextView? = frameView.findViewById(R.id.tv_paper_name)
    private val rv_sheet: RecyclerView? = frameView.findViewById(R.id.rv_sheet)
    private val asv_title_bar: SimpleTitleBar? = frameView.findViewById(R.id.asv_title_bar)
    private val btn_submit_exam: TextView? = frameView.findViewById(R.id.btn_submit_exam)
    private val popup_view: ImageView? = frameView.findViewById(R.id.popup_view)
    private val cb_ai_switch: TextView? = frameView.findViewById(R.id.cb_ai_switch)
    private val tv_hint: TextView? = frameView.findViewById(R.id.tv_hint)
    /**
     * Called from onHide with the parent and child positions of the tapped cell, and only when
     * both were set since the last onShow.
     */
    var onIndexChecked: ((parentIndex: Int, childIndex: Int) -> Unit)? = null
    private var examAnswerSheetAdapter: ExamAnswerSheetAdapter? = null
    /**
     * Holds the last label passed to aiCorrectionStyle, so the AI label comes back when the toggle
     * leaves the normal style.
     */
    private var lastAIBtnText: String = ""
    // isCountAmple : 是否拥有批改次数
    private var isCountAmple = true
    /**
     * True means the normal submit style is showing; initBottomLayout resets it to false, which is
     * the AI style.
     */
    private var isChecked = false
    var onSubmit: ((correctAnswerType: Int, isCountAmple: Boolean) -> Unit)? = null

    private var parentQuesId: Int? = null
    private var quesId: Int? = null

    override fun onAttach() {
        super.onAttach()
        // With AI enabled, the type is 0 when the toggle is on and 1 when it is off, paired with
        // isCountAmple. Without AI it is always 0 with true, and a null provider sends nothing.
        btn_submit_exam?.click {
            dataProvider?.run {
                val enabledAI = enabledAI()
                if (enabledAI) onSubmit?.invoke(if (isChecked) 0 else 1, isCountAmple)
                if (!enabledAI) onSubmit?.invoke(0, true)
            }
        }
        asv_title_bar?.leftIconView?.setOnClickListener {
            hide()
        }
        cb_ai_switch?.setOnClickListener {
            isChecked = !isChecked
            if (isChecked) {
                normalSubmitStyle()
                popup_view?.gone()
            }
            if (!isChecked) {
                aiCorrectionStyle(lastAIBtnText)
                // 已登录且没有批改次数，或次数不足时显示提示
                popup_view?.visible((SessionController.isLogin() && (dataProvider?.aiSurplusCount() ?: 0) == 0) || !isCountAmple)
            }
            // The listener is set on cb_ai_switch, a TextView, so the cast holds, and
            // switchCheckText then makes its label match the new isChecked.
            it as TextView
            switchCheckText(it)
        }
        rv_sheet?.run {
            // Lays the sheet out five cells to a row.
            layoutManager = GridLayoutManager(context, 5)
            // The first callback argument is the question position and the last is its parent
            // position; the other two are unused. Hiding at once runs onHide, which reports both.
            examAnswerSheetAdapter = ExamAnswerSheetAdapter { position, _, _, parentPosition ->
                parentQuesId = parentPosition
                quesId = position
                hide()
            }
            adapter = examAnswerSheetAdapter
        }
    }

    override fun onHide() {
        super.onHide()
        // Nothing is reported when the view closes without a cell tap, such as through the title
        // bar's back icon, because onShow cleared both values.
        if (parentQuesId == null || quesId == null) return
        onIndexChecked?.invoke(parentQuesId!!, quesId!!)
    }


    private fun aiCorrectionStyle(str: String) {
        btn_submit_exam?.run {
            setBackgroundResource(R.drawable.bg_ai_correction_1)
            text = str
        }
        lastAIBtnText = str
    }

    private fun normalSubmitStyle() {
        btn_submit_exam?.run {
            setBackgroundResource(R.drawable.shape_blue_round_corner_btn_bg)
            text = "${context.getString(R.string.ques_submit_mock_answer_sheet)}"
        }
    }

    private fun switchCheckText(textView: TextView) {
        textView.text = if (isChecked) "切换为主观题批改" else "切换为主观题不批改"
    }

    @SuppressLint("SetTextI18n")
    private fun initBottomLayout(): OnWithoutDataProvider? {
        dataProvider?.run {
            val resolve = isResolve()
            if (resolve) {
                bottom_layout?.gone()
                tv_hint?.gone()
            }
            if (!resolve) {
                val enabledAI = enabledAI()
                if (enabledAI) {
                    cb_ai_switch?.visible()
                    // Every rebuild starts in the AI style, so the toggle text and the button
                    // style agree.
                    isChecked = false
                    cb_ai_switch?.apply {
                        switchCheckText(this)
                    }
                    tv_hint?.text = "AI批改交卷： 主观题AI专业批改，立即获得点评与得分。"
                    tv_hint?.visible()
                    val isLoginFinal = SessionController.isLogin()

                    if (!isLoginFinal) {
                        aiCorrectionStyle("新用户享6次免费批改次数")
                    }
                    if (isLoginFinal) {

                        popup_view?.visible(aiSurplusCount() == 0)
                        when {
                            aiSurplusCount() == 0 -> {
                                isCountAmple = false
                                aiCorrectionStyle("暂无AI批改次数，获取次数")
                            }

                            aiSurplusCount() == -1 -> {
                                isCountAmple = true
                                aiCorrectionStyle("AI批改交卷（课程专享免费批改）")
                            }

                            aiSurplusCount() == -2 -> {
                                isCountAmple = true
                                aiCorrectionStyle("AI批改交卷")
                            }

                            else -> {
                                isCountAmple = true
                                aiCorrectionStyle("AI批改交卷（余${aiSurplusCount()}次）")
                            }
                        }
                    }
                }
                if (!enabledAI) {
                    cb_ai_switch?.gone()
                    tv_hint?.gone()
                    normalSubmitStyle()
                }
            }
        }
        return dataProvider
    }

    override fun onShow() {
        super.onShow()
        // 重置选中状态
        parentQuesId = null
        quesId = null
        tv_paper_name?.text = dataProvider
            ?.fetchPaperDetail()?.paperName ?: ""
        // Nothing loads while the adapter is null, as it is before onAttach has created it.
        examAnswerSheetAdapter?.let { adapter ->
            dataProvider?.run {
                adapter.isResolve = isResolve()
                adapter.isOnlyWrong = ResolveType.isWrongResolve(resolveType().type)
                adapter.setData(fetchPaperDetail())
                initBottomLayout()
            }
        }
    }

    /**
     * Rebuilds the bar with fresh counts, then leaves isCountAmple true whichever branch ran.
     */
    fun refreshAICorrectionCount() {
        initBottomLayout()
        // 默认可以使用AI批改
        isCountAmple = true
    }

    /**
     * Shows the given AI label with popup_view visible and marks the count as lacking, so the next
     * AI submit passes false.
     */
    fun refreshAICorrectionText(str: String) {
        aiCorrectionStyle(str)
        popup_view?.visible()
        isCountAmple = false
    }

}
