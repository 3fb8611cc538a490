/*
 * Shows a cloze question: a stem with blanks above a ViewPager2 of child questions, kept in step
 * by a mediator registered as the pager's page-change callback. onLoadData sends the load intent,
 * and the resulting child state arrives in onShouldShowQuestionChild, which fills the stem, builds
 * the pager, hands the children to the mediator and restores the last page. Answers picked in a
 * child come back through onClozeAnswerChecked and update the blank at the current page.
 */
package com.elrelio.logic.module.question_v2.ui

import android.os.Build
import android.os.Parcelable
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.elneren.common.ext.lineUpEnd
import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.logic.module.question.v2.topic.ClozeQuesText
import com.elrelio.logic.module.question.v2.topic.QuesTopicView
import com.elrelio.logic.module.question_v2.model.ClozeQuesModel
import com.elrelio.logic.module.question_v2.model.IClozeQuestion
import com.elrelio.logic.module.question_v2.model.MakeQuesMode
import com.elrelio.logic.module.question_v2.model.QuesOptionEntity
import com.elrelio.logic.module.question_v2.model.QuestionModel
import com.elrelio.logic.module.question_v2.utils.ClozeItemStemMediatorV2
import com.elrelio.logic.module.question_v2.utils.createVpAdapter
import com.elrelio.logic.module.question_v2.view.FlexLinearLayoutV2
import com.elrelio.logic.module.question_v2.viewmodel.QBIntentEvent
import com.elrelio.logic.module.question_v2.viewmodel.QuestionState

/**
 * 完形填空题
 */
class ClozeQuestionFragment: BasicQuestionFragment<ClozeQuesModel>(R.layout.fragment_cloze_question),
    IClozeQuestion {

    /**
     * Reads "model_data" from the arguments, with the typed getParcelable on API 33+ and a cast
     * below it; checkNotNull throws IllegalStateException if the argument is missing or of another
     * type.
     */
    override fun provideQuestionData(): ClozeQuesModel {
        val data = arguments?.let {
            if (Build.VERSION.SDK_INT >= 33) {
                it.getParcelable("model_data", ClozeQuesModel::class.java)
            } else {
                it.getParcelable<Parcelable>("model_data") as? ClozeQuesModel
            }
        }
        return checkNotNull(data)
    }

    /**
     * Made anew for each view in initView, since it holds that view's stem and layout. Blanks are
     * editable only when not in resolve mode, and the mode falls back to GroupPaper without
     * static config. Scrolling past the last child shows the answer sheet.
     */
    private lateinit var clozeItemStemMediator: ClozeItemStemMediatorV2

    private fun createClozeItemStemMediator() =
        ClozeItemStemMediatorV2(
            requireView().findViewById<QuesTopicView>(R.id.tv_ques_content),
            requireView().findViewById<FlexLinearLayoutV2>(R.id.layout_content),
            !qModel.isResolve, viewModel.fetchStatic()?.makeQuesMode() ?: MakeQuesMode.GroupPaper
        ).apply {
            this.onLastScrolled = {
                qModel.onShowAnswerSheet()
            }
        }

    override fun initView() {
        super.initView()
        // Made after the layout is inflated, so its view lookups succeed.
        clozeItemStemMediator = createClozeItemStemMediator()
        requireView().findViewById<ViewPager2>(R.id.vp_content).registerOnPageChangeCallback(clozeItemStemMediator)
    }

    override fun onDestroyView() {
        // Runs before super so the pager can still be looked up.
        requireView().findViewById<ViewPager2>(R.id.vp_content)?.unregisterOnPageChangeCallback(clozeItemStemMediator)
        super.onDestroyView()
    }



    /**
     * Both collectors run only while the lifecycle is at least STARTED. The effect flow is shared,
     * so each one is filtered down to this question's id.
     */
    override fun onLoadData() {
        // สั่งโหลดข้อมูล
        send(QBIntentEvent.OnLoadQuesDetails(qModel.questionId, qModel.questionPaperId))
        // 监听效果：切换子问题
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            ChildSwitchFilterFlow(viewModel.uiEffectFlow, this@ClozeQuestionFragment)
                .collect(ChildSwitchHandler(this@ClozeQuestionFragment))
        }
        // 监听效果：显示翻译弹窗
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            TranslatePopupFilterFlow(viewModel.uiEffectFlow, this@ClozeQuestionFragment)
                .collect(TranslatePopupHandler(this@ClozeQuestionFragment))
        }
    }

    override fun onShouldShowQuestionChild(state: QuestionState.QuesChildState) {
        super.onShouldShowQuestionChild(state)
        logD("onShouldShowQuestionChild $state")
        // 显示题干
        requireView().findViewById<QuesTopicView>(R.id.tv_ques_content).apply {
            setQuesTopicTag(
                state.basicState.difficultyLevel, state.basicState.difficultyName,
                state.basicState.questionTypeName, state.basicState.canSplit())
            setClozeContentV2(lineUpEnd(state.basicState.topicContent), qModel.index, qModel.fetchAnswerList?.invoke(),
                    qModel.isResolve, state.quesStoreType)
            viewModel.fetchStatic()?.let { static ->
                this@apply.setMakeQuesMode(static.makeQuesMode())
            }
            // Text selection actions call back into this fragment, whose onTranslate sends a
            // translate intent.
            setIsTextSelectable(canTextSelection())
            setTextSelectionActionCallBack(this@ClozeQuestionFragment)
        }
        // 有子问题
        requireView().findViewById<ViewPager2>(R.id.vp_content).let {
            it.adapter = createVpAdapter(
                state.list,
                this
            )
            // An empty list is skipped because ViewPager2 rejects a limit of 0. Otherwise every
            // child page is kept alive, e.g. 10 children gives a limit of 10.
            if (state.list.isNotEmpty())
                it.offscreenPageLimit = state.list.size
        }
        // 完形填空题干与子问题的中介者
        clozeItemStemMediator.setModelList(state.list)
        // 定位到上次退出前的位置
        requireView().findViewById<ViewPager2>(R.id.vp_content).setCurrentItem(state.lastIndex, false)
    }

    override fun onTranslate(text: String) {
        send(QBIntentEvent.OnTranslate(qModel.questionId, text))
    }

    //region 实现接口IClozeQuestion
    override fun onClozeAnswerChecked(questionModel: QuestionModel, result: QuesOptionEntity) {
        // The pager's current page is used as the blank index. In fast mode a normal tap marks the
        // blank with the answer and whether it is right. Any other case only selects the answer,
        // and a long press passes null instead.
        val clozeQuesText = requireView().findViewById<QuesTopicView>(R.id.tv_ques_content).fetchCoreView<ClozeQuesText>()
        // 快速做题模式且非长按
        val isFastQues = (viewModel.fetchStatic()?.makeQuesMode() == MakeQuesMode.FastQuestion)
                && !result.isLongPress
        if (isFastQues)
            clozeQuesText.onCheckedAnswerUpdateSpanContent(
                requireView().findViewById<ViewPager2>(R.id.vp_content).currentItem, result.answer,
                result.isRight)
        else
            clozeQuesText.setSelectedAnswerByIndex(
                requireView().findViewById<ViewPager2>(R.id.vp_content).currentItem, if (result.isLongPress) null else result.answer)
    }
    //endregion

    /**
     * 切换至下一个题
     */
    override fun onSwitchNextQuestion(nextIndex: Int) {
        // The smooth scroll to nextIndex is posted to run 200 ms after the answer is handled.
        requireView().findViewById<ViewPager2>(R.id.vp_content).postDelayed({
            view?.findViewById<ViewPager2>(R.id.vp_content)?.setCurrentItem(nextIndex, true)
        }, 200L)
    }
}
