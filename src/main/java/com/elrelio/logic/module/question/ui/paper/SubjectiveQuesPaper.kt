/*
 * Renders one essay-style question inside the exam pager and keeps its answer in AnswerSheet. When
 * ExamState.EXAM_STATE is 0, a draggable split layout resizes the question text and the answer box
 * together. The drag edge moves the text height, and FlexLinkScrollViewImpl turns the remaining
 * space into an onScrollFling call that sizes the answer box. Every text edit is written back to
 * AnswerSheet. In any other state the split is hidden, and the user's saved answer, the analysis
 * and the comments are shown. initView must register these listeners before provideQuesDetail
 * fills in content and restores an earlier answer.
 */
package com.elrelio.logic.module.question.ui.paper

import android.text.Editable
import android.text.TextWatcher
import android.widget.LinearLayout
import com.elneren.common.ext.dp
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.gone
import com.elneren.common.ext.isTrue
import com.elneren.common.ext.lineUpEnd
import com.elneren.common.ext.visible
import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.getColor
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.question.constracts.AnswerSheet
import com.elrelio.logic.module.question.constracts.AssemblyStoreType
import com.elrelio.logic.module.question.constracts.ExamState
import com.elrelio.logic.module.question.ui.QuesExamActivity
import com.elrelio.logic.module.question.v2.FlexLinearLayout
import com.elrelio.logic.module.question.v2.FlexLinkScrollViewImpl
import com.elrelio.logic.module.question.v2.postUpdateHeight
import com.elrelio.service_lib.api.bean.CommentItemBean
import com.elrelio.service_lib.api.bean.Option
import com.elrelio.service_lib.api.bean.QuesVideo
import kotlinx.android.synthetic.main.fragment_subjective_ques_paper.*

/**
 * description 论述题试卷类型
 */
class SubjectiveQuesPaper : BasePager(), FlexLinkScrollViewImpl.OnScrollFlingListener {

    // Shared link between the drag callback, which feeds it the visible span, and onScrollFling,
    // which it calls back with the height for the answer box.
    private val linkScrollViewImpl = FlexLinkScrollViewImpl()

    override fun initView() {
        super.initView()
        val examState = ExamState.EXAM_STATE
        if (examState == 0) {
            layout_content.onDragEdgeCallBack = object : FlexLinearLayout.OnDragEdgeCallBack {
                override fun onDragFling(top: Int, bottom: Int, scrollY: Int) {
                    // The question text ends at the drag edge, and the span below it goes to the
                    // answer area; for example, top 300 and bottom 900 pass on 600.
                    tv_ques_content.updateHeight(top)
                    linkScrollViewImpl.onUpdateScroll(bottom - top)
                }
            }
            analyze_view.gone()
            layout_self_answer.gone()
            // Posted so it runs after the pending layout pass, when currentTop reflects the
            // laid-out edge.
            layout_content.post {
                tv_ques_content.updateHeight(layout_content.currentTop())
            }
           //禁止父滑动
            nested_scroll.setNestedScrollingEnabled(false)
        } else {
            //允许滑动
            nested_scroll.setNestedScrollingEnabled(true)
            // Outside state 0 the whole page scrolls through nested_scroll, so the text view's own
            // scrolling is turned off.
            tv_ques_content.setEnabledScroll(false)
            layout_content.gone()
            presenter?.ques?.let {
                // An AnswerSheet entry wins over answerList; the list is searched only when none
                // is found, and the first matching quesId ends the search. If neither source
                // matches, layout_self_answer keeps its layout visibility.
                val findAnswer = AnswerSheet.findAnswer(it.quesId)
                if (findAnswer != null) { //已查询到userSign,直接设置
                    if (findAnswer.userSign.isEmpty()) {
                        layout_self_answer.gone()
                    } else {
                        layout_self_answer.visible()
                        tv_self_answer.text = findAnswer.userSign
                    }
                    return@let
                }
                //没查询到则从answerList中查找
                for (answer in it.answerList) {
                    if (answer.quesId == it.quesId) {
                        if (answer.userSign.isEmpty()) {
                            layout_self_answer.gone()
                        } else {
                            layout_self_answer.visible()
                            tv_self_answer.text = answer.userSign
                        }
                        return@let
                    }
                }
            }
        }

        //输入框
        et_subjective_answer.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Predict-score papers skip both the character counter and saving the answer.
                val isPredictScore = presenter?.ques?.paperType == AssemblyStoreType.PREDICT_SCORE.type
                if (isPredictScore) {
                    return
                }
                val answer = s.toString()
                tv_ques_subjective_answer_count.text =
                    String.format(getString(R.string.ques_exam_subjective_answer_count_temp), answer.length)
                // At 1200 characters or more, every further change shows the toast, but the text
                // is still saved below.
                if (answer.length >= 1200) {
                    toastShort(R.string.com_text_too_long_alert)
                }
                //更新答案
                presenter?.ques?.let {
                    // The whole current text overwrites the first answer entry, and
                    // subjectiveScore is cleared before the entry is handed to AnswerSheet.
                    val answerDetail = it.answerList[0]
                    answerDetail.userSign = answer
                    answerDetail.subjectiveScore = ""
                    AnswerSheet.addAnswer(answerDetail)
                }
            }
        })

        tv_ques_content.setTextSelectionActionCallBack(onTextSelectionActionCallBack)

        //监听键盘高度
        activity?.window?.let {
            KeyboardUtils.registerSoftInputChangedListener(it, object : KeyboardUtils.OnSoftInputChangedListener {
                override fun onSoftInputChanged(height: Int) {
                    // Pages that are not visible ignore the event, because every pager registers
                    // its own listener on the shared window.
                    if (!isUserVisible) return //不在显示当前界面时，不处理
                    // When the keyboard closes while answering, the text height is re-synced to
                    // the drag edge. Otherwise the layout is shifted by the keyboard height only
                    // when its top has gone negative.
                    if (height == 0 && ExamState.EXAM_STATE == 0) {
                        tv_ques_content.updateHeight(layout_content.currentTop())
                    } else {
                        if (layout_content.currentTop() < 0) {
                            layout_content.onChangeHeight(height)
                        }
                    }
                }
            })
        }
        //设置touch view 的高度
        linkScrollViewImpl.addScrollFlingListener(this)
        // The spread operator passes both views as varargs for FlexLinkScrollViewImpl to size.
        linkScrollViewImpl.setChildHeight(*arrayOf(view_touch, layout_limit))
    }

    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        toProvideQuesVisible()
    }

    /**
     * 通知当前可见题
     */
    private fun toProvideQuesVisible() {
        // Called from both onVisible and provideQuesDetail, so the visible page reports its
        // question whichever of the two happens later.
        if (!isUserVisible) return
        presenter?.quesDetail?.let {
            QuesExamActivity.provideQuesVisible(requireActivity(), it.id)
        }
    }

    /**
     * 刷新视频购买状态
     */
    override fun provideQuesVideo(quesVideo: QuesVideo?) {
        analyze_view.refreshVideoBuyStatus(quesVideo)
    }

    override fun provideQuesDetail() {
        presenter?.quesDetail?.let {
            toProvideQuesVisible()
            tv_paper_name.text = it.paperName
            cb_ques_doubt.gone()
            presenter?.ques?.let { ques ->
                tv_ques_index.typeface = context?.getFontType("D-DIN-PRO-800-ExtraBold.otf")
                // The index is shown as "totalIndex/totalCount" with the index in the theme color,
                // for example "3/20". A missing answerMap entry renders as "null".
                tv_ques_index.text = SpanUtils().append(ques.answerMap[it.id]?.totalIndex.toString())
                    .setForegroundColor(getColor(R.color.colorTheme))
                    .append("/")
                    .append(ques.answerMap[it.id]?.totalCount.toString())
                    .create()
            }
            tv_ques_content.setQuesTopicTag(it.quesType, presenter?.quesDetail?.canSplit().isTrue())
            // Trailing whitespace and soft hyphens (U+00AD) are stripped before display; the flag
            // is true only in state 1.
            tv_ques_content.setContent(it.content.trimEnd().lineUpEnd().replace("\u00AD", ""), ExamState.EXAM_STATE == 1)
            // Text selection is enabled only when subject equals "3".
            tv_ques_content.setIsTextSelectable("3" == it.subject)
            // Height is set through postUpdateHeight so it applies after the new content is laid
            // out.
            tv_ques_content.postUpdateHeight(layout_content.currentTop())
            //恢复作答
            AnswerSheet.findAnswer(it.id)?.let { answerInfo ->
                if (!answerInfo.userSign.isNullOrEmpty()) {
                    // setText fires the TextWatcher, so a restored answer also refreshes the
                    // counter and is saved back to AnswerSheet with its subjectiveScore cleared.
                    et_subjective_answer.setText(answerInfo.userSign)
                }
            }
            //初始化解析
            if (ExamState.EXAM_STATE == 1) {
                // Analysis is shown and filled only in state 1, using the same detail object as
                // the content.
                analyze_view.visible()
                analyze_view.onAnalyzeConfigure = onAnalyzeConfigure
                analyze_view.setNewData(it)
            }
        }
    }

    override fun getCurrQuesId(): Int {
        // Returns the first answer entry's quesId, or 0 when there is no question or the list is
        // empty.
        return presenter?.ques?.answerList?.let {
            if (it.isEmpty()) {
                0
            } else {
                it[0].quesId
            }
        } ?: 0
    }

    /**
     * 初始化评论，仅在EXAM_STATE为1时显示
     * count 评论数量
     */
    override fun quesComment(count: Int, quesCommentItemBean: CommentItemBean?) {
        // Comments appear only in state 1, and a missing question falls back to id 0.
        if (ExamState.EXAM_STATE == 1) {
            comment_view.visible()
            comment_view.setCommentData(presenter?.ques?.quesId ?: 0, count, quesCommentItemBean)
        }
    }

    override fun buildOptions(optionsData: List<Option>, rightSign: String?, userCheck: String?, excludeSigns: List<String>) {

    }

    override fun provideSwitchToResolve() {

    }

    override fun provideBusEvent(event: BusEvent) {

    }

    /**
     * 动态设置答题区域的高度
     */
    override fun onScrollFling(h: Int) {
        // The answer box becomes the reported span plus 16dp; for example, h = 500px gives 500px
        // plus 16dp converted to pixels.
        val height = h + 16.dp
        val params = et_subjective_answer.layoutParams as LinearLayout.LayoutParams
        params.height = height
        et_subjective_answer.layoutParams = params
    }

    override fun onBackClick() {

    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_subjective_ques_paper
    }

    companion object {

        const val REQUEST_CODE_INPUT_ANSWER = 0

        fun newInstance(index: Int, paperId: Int): SubjectiveQuesPaper {
            // Delegates argument setup to BasePager.newInstance.
            return BasePager.newInstance(SubjectiveQuesPaper::class.java, index, paperId)
        }
    }
}
