/*
 * Shows one sub-question (child) of a question detail as a page of an exam. It reads the Ques, the
 * QuesDetail and an index from its arguments into QuesChildPresenter, then renders the options
 * and, in review state (EXAM_STATE == 1), the analysis, the right answer and the statistics.
 * loadData runs the steps in a fixed order: arguments, the visible-child notice, content, options,
 * then the option callback. Later steps read the presenter fields that initArguments sets. Option
 * taps update both the answer at quesIndex in ques.answerList and the shared AnswerSheet.
 * Visibility callbacks resize scroll_layout to the height last reported by onScrollFling.
 */
package com.elrelio.logic.module.question.ui.paper

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.elneren.common.ext.gone
import com.elneren.common.ext.getFit
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.isTrue
import com.elneren.common.ext.lineUpEnd
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elneren.common.util.getColor
import com.elneren.common.util.logD
import com.elrelio.common.res.constant.RefreshQuesComment
import com.elrelio.logic.R
import com.elrelio.logic.module.question.constracts.AnswerSheet
import com.elrelio.logic.module.question.constracts.ExamState
import com.elrelio.logic.module.question.constracts.ExamType
import com.elrelio.logic.module.question.constracts.QuesChildPresenter
import com.elrelio.logic.module.question.constracts.QuesChildView
import com.elrelio.logic.module.question.ui.QuesExamActivity
import com.elrelio.logic.module.question.v2.AnswerItemView
import com.elrelio.logic.module.question.v2.DefaultAnalyzeConfigure
import com.elrelio.logic.module.question.v2.FlexLinkScrollViewImpl
import com.elrelio.logic.module.question.v2.OnAnswerOptionListener
import com.elrelio.logic.module.question.v2.ViewPage2Lazy
import com.elrelio.logic.module.question.v2.ViewPage2LazyImpl
import com.elrelio.logic.module.question.v2.ViewPage2LifecycleCallback
import com.elrelio.logic.module.question_v2.model.isReadQuesType
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.service_lib.api.bean.CommentItemBean
import com.elrelio.service_lib.api.bean.Ques
import com.elrelio.service_lib.api.bean.QuesDetail
import com.elrelio.service_lib.api.bean.QuesVideo
import kotlinx.android.synthetic.main.fragment_cloze_ques_child_paper.*
import org.simple.eventbus.Subscriber

class QuesChildPaper : BaseMvpFragment<QuesChildPresenter>(), QuesChildView,
    FlexLinkScrollViewImpl.OnScrollFlingListener, ViewPage2Lazy by ViewPage2LazyImpl(), ViewPage2LifecycleCallback {

    /**
     * Created only in review state by processQuesContent and null otherwise, so the visibility
     * forwarding in onVisibleV2 and onInVisibleV2 then does nothing.
     */
    private var defaultAnalyzeConfigure: DefaultAnalyzeConfigure? = null

    /**
     * Receives the chosen option text after single-choice changes only, and an empty string when
     * no answer remains.
     */
    var onAnswerOptionListener: OnAnswerOptionListener? = null

    /**
     * Starts at 0. It holds the last onScrollFling height plus dp_16 and is applied to
     * scroll_layout again on every visible callback.
     */
    private var newHeight: Int = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passes the hidden state and this fragment as the callback, so onVisibleV2 and
        // onInVisibleV2 arrive here and fetchVisible can gate later work.
        registerLifecycleOwner(viewLifecycleOwner, { isHidden }, this)
    }

    override fun providePresenter(): QuesChildPresenter = QuesChildPresenter(this)

    override fun provideViewRes(): Int = R.layout.fragment_cloze_ques_child_paper

    /**
     * Unfolding turns the presenter's fold flag off before calling refreshResolveVisible, so the
     * switch hides and the analysis shows from the new state.
     */
    override fun initView() {
        tv_solve_switch.click {
            presenter?.switchResolveFold(false)
            tv_solve_switch.gone()
            ques_comment.visible()
            rg_ques_options.onUnfoldRight()
            refreshResolveVisible()
        }
    }

    /**
     * Must run before any step that reads quesChild; childList[quesIndex] throws if the index lies
     * outside the child list.
     */
    private fun initArguments() {
        arguments?.apply {
            presenter?.ques = getParcelable(EXTRA_QUES)
            presenter?.quesDetail=  getParcelable(EXTRA_QUES_DETAIL)
            presenter?.quesIndex = getInt(EXTRA_QUES_INDEX)
        }
        presenter?.quesDetail?.also {
            it.setVideo()
            presenter?.apply {
                quesChild = it.childList[quesIndex]

                toProvideQuesVisible()
            }
        }
        // 配置答案选项
        presenter?.apply {
            val index = quesIndex
            // Only in exam state 0 is the doubt toggle enabled, seeded from answerList[index]. Its
            // callback looks the same element up again at toggle time and writes the new doubt
            // flag into it.
            if (ExamState.EXAM_STATE == 0) {
                val answer = ques?.answerList?.get(index)
                rg_ques_options.setDoubtState(true, answer?.doubt ?: false) {
                    val currentAnswer = ques?.answerList?.get(index)
                    currentAnswer?.doubt = it
                }
            } else {
                rg_ques_options.setDoubtState(false)
            }
        }
    }

    /**
     * The order matters: content, options and the callback all depend on quesChild, which
     * initArguments assigns.
     */
    override fun loadData() {
        initArguments()

        toProvideQuesVisible()

        processQuesContent()

        processOptions()

        processOptionCallback()
    }

    /**
     * Comments are keyed by the child id, or 0 when it is absent. They show only when
     * isFoldResolve is exactly false, so a null presenter keeps them hidden.
     */
    override fun quesComment(count: Int, quesCommentItemBean: CommentItemBean?) {
        ques_comment.setCommentData(presenter?.quesChild?.id ?: 0, count, quesCommentItemBean)

        ques_comment.visible(presenter?.isFoldResolve() == false)
    }

    /**
     * Active because useEventBus returns true; any RefreshQuesComment event reloads this child's
     * comments.
     */
    @Subscriber
    private fun refreshCommentQues(refreshQuesComment: RefreshQuesComment) {
        presenter?.quesComment()
    }

    /**
     * 通知页面当前可见的小题
     */
    private fun toProvideQuesVisible() {
        // Only the page currently shown reports its child id, so pages prepared off-screen do not
        // overwrite the activity's current child.
        if (!fetchVisible()) {
            return
        }
        presenter?.quesChild?.let { quesChild ->
            QuesExamActivity.provideQuesVisible(requireActivity(), quesChild.id)
        }
    }

    /**
     * 刷新解析相关视图显示情况
     */
    private fun refreshResolveVisible() {
        // In review state the unfold switch shows while folded, and the analysis hides only when
        // it is folded and EXAM_TYPE is 102. For example, type 102 folded hides the analysis,
        // while any other type keeps it shown. The split-question entrance shows only outside
        // review state and when the detail allows splitting.
        if (ExamState.EXAM_STATE == 1) {
            val fold = presenter?.isFoldResolve() == true
            tv_solve_switch.visible(fold)

            analyze_view.visible(ExamType.EXAM_TYPE != 102 || !fold)
        }

        // 是否显示拆题功能入口
        iv_disassemble_ques_entrance.visible(ExamState.EXAM_STATE != 1 && presenter?.quesDetail?.canSplit().isTrue())
    }

    private fun processQuesContent() {
        presenter?.quesChild?.also { quesChild ->
            // 解析内容
            if (ExamState.EXAM_STATE == 1) {
                analyze_view.visible()
                // Analysis text is selectable only for quesType 1 in subject "3".
                analyze_view.setTextIsSelectable(quesChild.quesType == 1 && presenter?.quesDetail?.subject == "3")

                // The configurator gets a lambda rather than a flag, so it reads the current
                // visibility each time it asks.
                defaultAnalyzeConfigure =
                    DefaultAnalyzeConfigure(requireContext(), presenter?.quesDetail?.subject,{fetchVisible()})
                analyze_view.setOnAnalyzeConfigure(defaultAnalyzeConfigure)
                analyze_view.setNewData(quesChild)
            } else {
                analyze_view.gone()
            }
            // Runs only when quesChild exists, so the visibility of the switch and analysis stays
            // as laid out otherwise.
            refreshResolveVisible()
        }
    }

    /**
     * The safe call leaves the video status unchanged when analyze_view is not available.
     */
    override fun provideQuesVideo(quesVideo: QuesVideo?) {
        analyze_view?.refreshVideoBuyStatus(quesVideo)
    }

    private fun processOptions() {
        presenter?.apply {
            // Without a child or an option list the method returns before any option, topic,
            // right-answer or statistics view is set.
            val quesChild = this.quesChild ?: return
            val optionList = quesChild.optionList ?: return
            val index = quesIndex
            val answer = AnswerSheet.findAnswer(quesChild.id)
            val userSign = answer?.userSign
            val sign = quesChild.sign

            // The fallback empty list is not stored back, so excluded signs are only tracked
            // through the option callback.
            val excludeSigns = ques?.answerList?.get(index)?.excludeSigns ?: mutableListOf()

            rg_ques_options.apply {
                setQuesBank { tv1, tv2 ->
                    presenter?.ques?.answerMap?.let { map ->
                        tv1.textSize = 16f

                        // With totalIndex 3 and totalCount 20, the header reads "3" in the theme
                        // colour followed by "/20" in the prompt colour.
                        val index = "${map[quesChild.id]?.totalIndex}"
                        val total = "/${map[quesChild.id]?.totalCount}"
                        tv1.text = SpanUtils().append(index).setTypeface(rg_ques_options.context.getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                            .setForegroundColor(getColor(R.color.colorTheme))
                            .append(total).setTypeface(rg_ques_options.context.getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                            .setForegroundColor(getColor(R.color.mba_prompt_text_color)).create()

                        tv2.textSize = 14f
                        tv2.text = quesChild.paperName.orEmpty()
                        tv2.setTextColor(getColor(R.color.mba_three_text_color))
                    }
                }.setNewAnswer(optionList, ExamState.EXAM_STATE == 1, sign, userSign, excludeSigns)
            }

            // 显示阅读理解 小题的题干
            if (quesChild.parentType.isReadQuesType() && quesChild.content != null) {
                // The null check just before makes the !! hold; reading-comprehension children
                // show their own stem above the options.
                rg_ques_options.setSmallQuesTopic(quesChild.content!!.lineUpEnd())
            }

            // The line lists the correct sign in green, then either the not-answered text or the
            // user's sign. With sign "B" and userSign "C", the C is shown red; a matching sign is
            // green.
            if (ExamState.EXAM_STATE == 1) {
                rg_ques_options.setRightAnswer(presenter?.isFoldResolve() ?: false) {
                    append(getString(R.string.ques_right_answer))
                            .append(sign ?: "").setForegroundColor(getColor(R.color.colorGreen))
                    // 是否有选中
                    if (userSign.isNullOrEmpty()) {
                        append(getString(R.string.ques_your_not_sign))
                    } else {
                        // 正确答案是否和选中一致
                        append(getString(R.string.ques_your_answer)).append(userSign)
                                .setForegroundColor(
                                        if (sign == userSign) getColor(R.color.colorGreen)
                                        else getColor(R.color.colorRed)
                                )
                    }
                    create()
                }

                // Statistics appear only when AnswerSheet already holds an answer for this child.
                AnswerSheet.findAnswer(quesChild.id)?.also { answer ->
                    rg_ques_options.setQuesStatistics(answer, presenter?.isFoldResolve() ?: false)
                }
            }
        }
    }

    /**
     * 答案选项变更回调
     */
    private fun processOptionCallback() {
        rg_ques_options.onOptionChangeCallBack = { optionView: AnswerItemView, sign: String, isMulti: Boolean ->
            val index = presenter?.quesIndex ?: 0
            // The exclude list is created on first use; the sign is added when the option is
            // marked excluded and removed otherwise.
            presenter?.ques?.answerList?.get(index)?.also { answer ->
                val excluded = answer.excludeSigns.orEmpty().toMutableList()
                if (optionView.isExclude) {
                    excluded.add(sign)
                } else {
                    excluded.remove(sign)
                }
                answer.excludeSigns = excluded
            }
            var optionTxt: String? = null
            // Excluding or unchecking the option that was the user's answer clears userSign and
            // drops the child from AnswerSheet. Checking writes the sign into
            // answerList[quesIndex] and adds that answer to AnswerSheet.
            if (optionView.isExclude) {
                val curAnswer = AnswerSheet.findAnswer(presenter?.quesChild!!.id)
                curAnswer?.apply {
                    if (userSign == sign) {
                        userSign = ""
                        AnswerSheet.removeAnswer(presenter?.quesChild!!.id)
                    }
                }
            } else if (optionView.isUserCheck) {
                // answerList[index] throws if quesIndex is outside the answer list.
                presenter?.ques?.answerList?.also { answerList ->
                    presenter?.quesIndex?.also { index ->
                        answerList[index].userSign = sign
                        presenter?.ques?.also {
                            AnswerSheet.addAnswer(answerList[index])
                        }
                    }
                }
            } else {
                val curAnswer = AnswerSheet.findAnswer(presenter?.quesChild!!.id)
                curAnswer?.apply {
                    if (userSign == sign) {
                        userSign = ""
                        AnswerSheet.removeAnswer(presenter?.quesChild!!.id)
                    }
                }
            }


            // AnswerSheet is read again after the branches. If the answer was removed, optionTxt
            // stays null and an empty string is reported.
            presenter?.apply {
                val answer = AnswerSheet.findAnswer(quesChild!!.id)
                answer?.apply {
                    quesChild?.optionList?.forEach {
                        if (userSign == it.sign) optionTxt = it.content
                    }
                }

                // Multi-select changes never notify the listener.
                if (!isMulti) {
                    onAnswerOptionListener?.onOptionChecked(optionTxt ?: "")
                }
            }
        }
    }

    companion object {
        private const val EXTRA_QUES = "ques"
        private const val EXTRA_QUES_DETAIL = "quesDetail"
        private const val EXTRA_QUES_INDEX = "ques_index"

        /**
         * The arguments set here are what initArguments reads, so pages must be built this way for
         * loadData to find their data.
         */
        @JvmStatic
        fun newInstance(ques: Ques?, quesDetail: QuesDetail?, quesIndex: Int): QuesChildPaper {
            val paper = QuesChildPaper()
            val args = Bundle()
            args.putParcelable(EXTRA_QUES, ques)
            args.putParcelable(EXTRA_QUES_DETAIL, quesDetail)
            args.putInt(EXTRA_QUES_INDEX, quesIndex)
            paper.arguments = args
            return paper
        }
    }

    /**
     * The height is always stored but applied only while visible. Hidden pages pick it up in their
     * next onVisibleV2.
     */
    override fun onScrollFling(height: Int) {
        newHeight = height + getFit(R.dimen.dp_16)
        if (fetchVisible()) {
            logD("========== onScrollFling ${fetchVisible()} ${presenter?.quesChild?.id}")
            scroll_layout.apply {
                val layoutParams = layoutParams as FrameLayout.LayoutParams
                layoutParams.height = newHeight
                this.layoutParams = layoutParams
            }
        }
    }

    override fun onVisibleV2(isFirst: Boolean) {
        // On first visibility only, and only on pager index 0 in exam state 0, the exclude guide
        // shows. When a detail exists, the doubt guide shows after the doubt view's first layout.
        if (isFirst) {
            (activity as? QuesExamActivity)?.also { examActivity ->
                if (ExamState.EXAM_STATE == 0 && (parentFragment as? BasePager)?.index == 0) {
                    examActivity.presenter?.showOptionExcludeGuide()
                    if (presenter?.quesDetail != null) {
                        rg_ques_options.fetchDoubtView()?.also { view ->
                            view.viewTreeObserver?.addOnGlobalLayoutListener(object :
                                ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    examActivity.presenter?.showDoubtGuide(view)
                                    // The listener removes itself, so the doubt guide is triggered
                                    // only once per view.
                                    view.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                                }
                            })
                        }
                    }
                }
            }
            // Comments load lazily on the first visibility instead of in loadData.
            presenter?.quesComment()
        }

        toProvideQuesVisible()

        logD("============================= visible ${presenter?.quesIndex} ${presenter?.quesDetail?.id} ${presenter?.quesChild?.id}")
        // post defers the resize until pending layout has run. It uses whatever newHeight holds,
        // which is 0 until onScrollFling has been called.
        scroll_layout.apply {
            post {
                val layoutParams = layoutParams as FrameLayout.LayoutParams
                layoutParams.height = newHeight
                this.layoutParams = layoutParams
            }
        }
        defaultAnalyzeConfigure?.onVisibleV2(isFirst)
    }

    /**
     * Forwards hiding to the analysis configurator when it exists.
     */
    override fun onInVisibleV2() {
        defaultAnalyzeConfigure?.onInVisibleV2()
    }

    override fun useEventBus(): Boolean {
        return true
    }
}
