/*
 * Renders one choice question as an exam page: its stem, options and, when ExamState.EXAM_STATE is
 * 1, the analysis area, the right answer and statistics. When EXAM_STATE is 0 it shows the doubt
 * checkbox instead. initView and onVisible set up the page, and the presenter then calls
 * provideQuesDetail, buildOptions and quesComment to fill it. Option taps update two stores
 * together: the first answer of the presenter's ques, and the shared AnswerSheet keyed by question
 * id. shareImage reuses the laid-out views, measuring them and painting them top to bottom into
 * one bitmap.
 */
package com.elrelio.logic.module.question.ui.paper

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.elneren.common.ext.getAppScreenWidth
import com.elneren.common.ext.getDp
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.gone
import com.elneren.common.ext.isTrue
import com.elneren.common.ext.isVisible
import com.elneren.common.ext.lineUpEnd
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elneren.common.util.getColor
import com.elneren.common.util.logD
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.question.constracts.AnswerSheet
import com.elrelio.logic.module.question.constracts.ExamState
import com.elrelio.logic.module.question.constracts.ExamType
import com.elrelio.logic.module.question.ui.QuesExamActivity
import com.elrelio.service_lib.api.bean.CommentItemBean
import com.elrelio.service_lib.api.bean.Option
import com.elrelio.service_lib.api.bean.QuesVideo
import kotlinx.android.synthetic.main.layout_exam_paper_choice_ques.view.*

/**
 * 小题,只有一个题目
 */
class ChoiceQuesPaper : BasePager() {

    companion object {
        /**
         * Delegates to BasePager's generic factory; the index given here is later compared with 0
         * in buildOptions to decide whether the doubt guide is shown.
         */
        fun newInstance(index: Int, paperId: Int): ChoiceQuesPaper {
            return newInstance(ChoiceQuesPaper::class.java, index, paperId)
        }
    }

    // Vertical gap of 16 dp placed after each stacked block, both when summing the share image
    // height and when translating the canvas.
    private val viewItemHeight = getDp(16)

    override fun provideViewRes(): Int {
        return R.layout.layout_exam_paper_choice_ques
    }

    override fun onBackClick() {

    }

    override fun initView() {
        super.initView()
        // The presenter's fold flag is cleared before refreshResolveVisible runs, so that method
        // reads the unfolded state and shows the analysis.
        requireView().tv_solve_switch.click {
            presenter?.switchResolveFold(false)
            requireView().tv_solve_switch.gone()
            requireView().ques_comment.visible()
            requireView().rg_ques_options.onUnfoldRight()
            refreshResolveVisible()
        }

        // The listener is attached before the saved flag is restored, so restoring fires it only
        // when the value changes, and it then writes that same value back.
        if (ExamState.EXAM_STATE == 0) {
            requireView().cb_ques_doubt.setOnCheckedChangeListener { _, isChecked ->
                presenter?.ques?.answerList?.get(0)?.doubt = isChecked
            }
            requireView().cb_ques_doubt.isChecked = presenter?.ques?.answerList?.get(0)?.doubt ?: false
        }

        requireView().cb_ques_doubt.visible(ExamState.EXAM_STATE == 0)

        requireView().iv_disassemble_ques_entrance.click {
            toDisassembleMiniProgram(presenter?.quesDetail?.splitQuesRouter.orEmpty())
        }

    }

    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        // The exclude-option guide appears only on the first time the page becomes visible; the
        // visibility report below runs on every call.
        if (isFirstVisible) {
            if (ExamState.EXAM_STATE == 0) {
                parentActivity?.presenter?.showOptionExcludeGuide()//展示除去干扰项引导View
            }
        }
        toProvideQuesVisible()
    }

    private fun toProvideQuesVisible() {
        // Called from both onVisible and provideQuesDetail; the id is reported only when the page
        // is user-visible and quesDetail is loaded, so whichever call comes second does the
        // report.
        if (!isUserVisible) {
            return
        }
        presenter?.quesDetail?.let {
            QuesExamActivity.provideQuesVisible(activity as Activity, it.id)
        }
    }

    override fun provideQuesDetail() {
        toProvideQuesVisible()
        // Content is filled before the option callback is wired, so the callback is bound to the
        // loaded quesDetail.
        processQuesContent()
        processOptionCallback()
    }

    // quesVideo may be null and is passed to the analysis view as is.
    override fun provideQuesVideo(quesVideo: QuesVideo?) {
        requireView().analyze_view.refreshVideoBuyStatus(quesVideo)
    }

    override fun provideSwitchToResolve() {

    }

    private fun refreshResolveVisible() {
        // In state 1 the switch shows while folded. analyze_view is hidden only when folded with
        // EXAM_TYPE 102; otherwise it stays shown.
        if (ExamState.EXAM_STATE == 1) {
            val isFoldResolve = presenter?.isFoldResolve ?: false
            requireView().tv_solve_switch.visible(isFoldResolve)
            requireView().analyze_view.visible(ExamType.EXAM_TYPE != 102 || !isFoldResolve)
        }
        // The split entrance needs both a state other than 1 and canSplit() returning true; a null
        // quesDetail counts as false through isTrue().
        requireView().iv_disassemble_ques_entrance.visible(ExamState.EXAM_STATE != 1 && presenter?.quesDetail?.canSplit().isTrue())
        requireView().cb_ques_doubt.visible(ExamState.EXAM_STATE == 0)
    }

    /**
     * 处理问题内容
     */
    private fun processQuesContent() {
        presenter?.quesDetail?.let { quesDetail ->
            //paperName
            requireView().tv_paper_name.text = quesDetail.paperName

            presenter?.ques?.let { ques ->
                //当前题数
                requireView().tv_ques_index.typeface = context?.let { getFontType(it, "D-DIN-PRO-800-ExtraBold.otf") }
                // Builds text such as "3/20", with the first number in the theme colour; if
                // answerMap has no entry for this id, both parts print "null".
                requireView().tv_ques_index.text = SpanUtils()
                        .append("${ques.answerMap[quesDetail.id]?.totalIndex}").setForegroundColor(getColor(R.color.colorTheme))
                        .append("/").append("${ques.answerMap[quesDetail.id]?.totalCount}")
                        .create()
            }

            //题目
            requireView().tv_ques_topic.apply {
                setQuesTopicTag(quesDetail.quesType, presenter?.quesDetail?.canSplit().isTrue())
                val content = quesDetail.content
                // Trailing whitespace is trimmed and soft hyphens (U+00AD) are removed; the second
                // argument is true only in state 1.
                setContent(lineUpEnd(content.trimEnd()).replace("\u00ad", ""), ExamState.EXAM_STATE == 1)//奇怪的字符,不知道什么原因显示空白

                //开启文字选择
                if (quesDetail.quesType == 1 && quesDetail.subject == "3") {
                    setIsTextSelectable(true)
                    setTextSelectionActionCallBack(onTextSelectionActionCallBack)
                }
            }

            //是否需要显示分析区域
            val needShowResolve = ExamState.EXAM_STATE == 1
            // The configure callback and selectability are set before setNewData, so the new data
            // is shown with them in place.
            if (needShowResolve) {
                requireView().analyze_view.visible()
                requireView().analyze_view.setOnAnalyzeConfigure(onAnalyzeConfigure)
                requireView().analyze_view.setTextIsSelectable(quesDetail.quesType == 1 && quesDetail.subject == "3")
                requireView().analyze_view.setNewData(quesDetail)
            } else {
                requireView().analyze_view.gone()
            }
            // Called last so the fold and split rules override the plain visible() set just above.
            refreshResolveVisible()
        }
    }

    override fun buildOptions(optionsData: List<Option>, rightSign: String?, userCheck: String?, excludeSigns: List<String>) {
        val isCheckQues = ExamState.EXAM_STATE == 1
        // Exclude signs are passed in every state; the answer line and statistics are added only
        // in state 1.
        requireView().rg_ques_options.setNewAnswer(optionsData, isCheckQues, rightSign, userCheck, excludeSigns)
        if (isCheckQues) {
            //设置正确答案
            requireView().rg_ques_options.setRightAnswer(presenter?.isFoldResolve ?: false) {
                // Example: rightSign "B" and userCheck "C" shows B in green and C in red; a
                // matching "B" shows both green; a null or empty userCheck shows the not-answered
                // text instead.
                append(getString(R.string.ques_right_answer)).append(rightSign ?: "").setForegroundColor(getColor(R.color.colorGreen))
                if (userCheck.isNullOrEmpty()) {
                    append(getString(R.string.ques_your_not_sign))
                } else {
                    append(getString(R.string.ques_your_answer)).append(userCheck).setForegroundColor(
                            if (rightSign == userCheck) getColor(R.color.colorGreen) else getColor(R.color.colorRed)
                    )
                }
                create()
            }

            //设置实时正确率
            AnswerSheet.findAnswer(presenter?.quesDetail?.id)?.let {
                requireView().rg_ques_options.setQuesStatistics(it, presenter?.isFoldResolve ?: false)
            }
        }
        logD("=======================${presenter?.ques}")

        //第一题布局完成后展示存疑引导
        if (index == 0) {
            requireView().apply {
                cb_ques_doubt?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (cb_ques_doubt != null) {
                            parentActivity?.presenter?.showDoubtGuide(cb_ques_doubt)
                            cb_ques_doubt?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        }
                    }
                })
            }
        }
    }

    override fun quesComment(count: Int, quesCommentItemBean: CommentItemBean?) {
        requireView().ques_comment.setCommentData(presenter?.ques?.quesId ?: 0, count, quesCommentItemBean)
        // The comment block shows only when the fold flag is exactly false; a missing presenter
        // hides it.
        requireView().ques_comment.visible(presenter?.isFoldResolve == false)
    }

    private fun processOptionCallback() {
        presenter?.quesDetail?.let { quesDetail ->
            requireView().rg_ques_options.onOptionChangeCallBack = { optionView, sign, _ ->

                //更新Ques实体上的排除选项内容
                presenter?.ques?.answerList?.get(0)?.let { answer ->
                    if (answer.excludeSigns == null) {
                        answer.excludeSigns = mutableListOf()
                    }
                    val excludeSignsList = answer.excludeSigns.orEmpty().toMutableList()
                    if (optionView.isExclude) {
                        excludeSignsList.add(sign)
                    } else {
                        excludeSignsList.remove(sign)
                    }
                    answer.excludeSigns = excludeSignsList
                }

                // Three cases follow. Excluding the option the user had chosen clears that choice.
                // Checking an option records it. Unchecking clears the record only if the stored
                // sign is the one unchecked.
                if (optionView.isExclude) {
                    AnswerSheet.findAnswer(quesDetail.id)?.let { answer ->
                        if (answer.userSign == sign) {
                            answer.userSign = ""
                            AnswerSheet.removeAnswer(quesDetail.id)
                        }
                    }
                } else if (optionView.isUserCheck) {
                    // The first entry of answerList is this question's answer; it is stored in
                    // AnswerSheet and then a BusEvent with code 26 is posted.
                    val answer = presenter?.ques!!.answerList[0]
                    answer.userSign = sign
                    AnswerSheet.addAnswer(answer)

                    postEvent(BusEvent(BusEvent.EVENT_SWITCH_QUES_NEXT, null))

                } else {
                    //取消选中
                    AnswerSheet.findAnswer(quesDetail.id)?.let { answer ->
                        if (answer.userSign == sign) {
                            answer.userSign = ""
                            AnswerSheet.removeAnswer(quesDetail.id)
                        }
                    }
                }
            }
        }
    }

    fun shareImage(): Bitmap? {
        // Any exception while measuring or drawing, for example a zero width or height rejected by
        // createBitmap, makes the method return null.
        return try {
            val isCheckQues = ExamState.EXAM_STATE == 1
            val isFoldResolve = presenter?.isFoldResolve ?: false
            var calculateHeight = 0
            calculateHeight += requireView().tv_ques_topic.height
            // Each block adds its height plus one gap. Example: topic 400 px plus options 300 px
            // plus 16 gives 716 before the optional blocks.
            calculateHeight += requireView().rg_ques_options.height + viewItemHeight

            // The open analysis replaces the split entrance and switch in the image; excludeView
            // visits the same children in both passes, so the height matches what gets drawn.
            if (isCheckQues && !isFoldResolve) {
                //判断是答题还是解析
                excludeView {
                    calculateHeight += it.height + viewItemHeight
                }
            } else {
                calculateHeight += if (requireView().iv_disassemble_ques_entrance.isVisible) {
                    requireView().iv_disassemble_ques_entrance.height + viewItemHeight
                } else 0
                calculateHeight += if (requireView().tv_solve_switch.isVisible) {
                    requireView().tv_solve_switch.height + viewItemHeight
                } else 0
            }

            //生成图片
            val bmp = Bitmap.createBitmap(requireView().tv_ques_topic.width, calculateHeight, Bitmap.Config.RGB_565)
            val canvas = Canvas(bmp)
            canvas.drawColor(Color.WHITE)
            canvas.save()

            //开始绘制
            requireView().tv_ques_topic.draw(canvas)
            canvas.translate(0f, requireView().tv_ques_topic.height.toFloat() + viewItemHeight)
            requireView().rg_ques_options.draw(canvas)
            canvas.translate(0f, requireView().rg_ques_options.height.toFloat() + viewItemHeight)

            //解析区域展开时绘制解析内容
            if (isCheckQues && !isFoldResolve) {
                //判断是答题还是解析
                excludeView {
                    it.draw(canvas)
                    canvas.translate(0f, it.height.toFloat() + viewItemHeight)
                }
            } else {
                if (requireView().iv_disassemble_ques_entrance.isVisible) {
                    requireView().iv_disassemble_ques_entrance.draw(canvas)
                    canvas.translate(0f, requireView().iv_disassemble_ques_entrance.height.toFloat() + viewItemHeight)
                }
                // Shifts right so that tv_solve_switch is centred on the screen width; the shift
                // is applied even when the switch is hidden, since nothing is drawn after it.
                canvas.translate(getAppScreenWidth() / 2f - requireView().tv_solve_switch.width / 2f, 0f)
                if (requireView().tv_solve_switch.isVisible) {
                    requireView().tv_solve_switch.draw(canvas)
                    canvas.translate(0f, requireView().tv_solve_switch.height.toFloat() + viewItemHeight)
                }
            }

            // Undoes every translate made since save().
            canvas.restore()
            bmp
        } catch (e: Exception) {
            null
        }
    }

    override fun getCurrQuesId(): Int {
        // Returns the first answer's quesId, or 0 when the presenter, ques or list is missing or
        // the list is empty.
        return presenter?.ques?.answerList?.let {
            if (it.isNotEmpty()) {
                it[0].quesId
            } else 0
        } ?: 0
    }

    // Walks analyze_view's children, going one level into nested ViewGroups. It calls block for
    // each visible child that is not a video container and not ll_solve_operation. That operation
    // row is held back and passed last so it sits at the bottom; if several are found, only the
    // last is kept.
    private fun excludeView(block: (View) -> Unit) {
        var specialView: View? = null
        requireView().analyze_view?.let {
            (requireView().analyze_view as ViewGroup).let { vg ->
                for (i in 0 until vg.childCount) {
                    val child = vg.getChildAt(i)
                    when (child) {
                        is ViewGroup -> {
                            child.let { itemVg ->
                                for (y in 0 until itemVg.childCount) {
                                    val itemChild = itemVg.getChildAt(y)
                                    if (!isVideoLayout(itemChild.id) && itemChild.isVisible && itemChild.id != R.id.ll_solve_operation) {
                                        block.invoke(itemChild)
                                    } else if (itemChild.id == R.id.ll_solve_operation) {
                                        specialView = itemChild
                                    }
                                }
                            }
                        }
                        else -> {
                            if (!isVideoLayout(child.id) && child.isVisible && child.id != R.id.ll_solve_operation) {
                                block.invoke(child)
                            } else if (child.id == R.id.ll_solve_operation) {
                                specialView = child
                            }
                        }
                    }
                }
            }
        }
        specialView?.let { block.invoke(it) }
    }

    private fun isVideoLayout(id: Int): Boolean {
        // These container ids are left out of the share image.
        return id == R.id.fl_knowledge_video_preview_container || id == R.id.cl_no_buy_container
    }

    override fun provideBusEvent(event: BusEvent) {

    }
}
