/*
 * Shows a parent question with its sub-questions: the stem text sits in a QuesTopicView and each
 * sub-question is a page of a ViewPager2. The model comes in as the "model_data" argument.
 * initView wires up the pager callback and drag resizing. onLoadData requests the details and
 * collects two filtered effect streams. When the child state arrives, onShouldShowQuestionChild
 * fills the stem, builds the pager and restores the page. Stem text selection comes back here as
 * marker-saving and translation events sent through send.
 */
package com.elrelio.logic.module.question_v2.ui

import android.os.Build
import android.os.Parcelable
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.bridato.flexiblerichtextview.marktext.SelectIndex
import com.google.gson.Gson
import com.elneren.common.ext.lineUpEnd
import com.elrelio.logic.R
import com.elrelio.logic.module.question.v2.topic.OnMarkerChangeCallBack
import com.elrelio.logic.module.question.v2.topic.QuesTopicView
import com.elrelio.logic.module.question_v2.model.BigQuestionModel
import com.elrelio.logic.module.question_v2.model.IQuestion
import com.elrelio.logic.module.question_v2.model.isReadQuesType
import com.elrelio.logic.module.question_v2.utils.QuestionViewPageCallback
import com.elrelio.logic.module.question_v2.utils.createVpAdapter
import com.elrelio.logic.module.question_v2.view.FlexLinearLayoutV2
import com.elrelio.logic.module.question_v2.viewmodel.QBIntentEvent
import com.elrelio.logic.module.question_v2.viewmodel.QuestionState

/**
 * 大题（含子题）页面
 */
class BigQuestionFragment : BasicQuestionFragment<BigQuestionModel>(R.layout.fragment_big_ques),
    IQuestion {

    /**
     * A single fragment-level instance is registered in initView and unregistered in
     * onDestroyView, so both calls must use this same object; scrolling past the last page opens
     * the answer sheet.
     */
    private val viewPageCallback : QuestionViewPageCallback by lazy(LazyThreadSafetyMode.NONE) {
        QuestionViewPageCallback(true).apply {
            onLastScrolled = {
                qModel.onShowAnswerSheet()
            }
        }
    }

    /**
     * API 33+ uses the typed getParcelable, while older versions read an untyped Parcelable and
     * safe-cast it. checkNotNull throws IllegalStateException if the arguments are missing, the
     * key is absent or the value is of another type.
     */
    override fun provideQuestionData(): BigQuestionModel {
        val model = arguments?.let {
            if (Build.VERSION.SDK_INT >= 33) {
                it.getParcelable("model_data", BigQuestionModel::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable<Parcelable>("model_data") as? BigQuestionModel
            }
        }
        return checkNotNull(model)
    }

    override fun initView() {
        super.initView()
        requireView().findViewById<ViewPager2>(R.id.vp_content)
            .registerOnPageChangeCallback(viewPageCallback)
        // The last-page scroll to the answer sheet is turned off when the model is in resolve
        // mode.
        viewPageCallback.isEnableLastScroll = !qModel.isResolve

        requireView().findViewById<FlexLinearLayoutV2>(R.id.layout_content)
            .onDragEdgeCallBack = object : FlexLinearLayoutV2.OnDragEdgeCallBack {
                // Only the new top edge is used; bottom and scrollY are ignored.
                override fun onDragFling(top: Int, bottom: Int, scrollY: Int) {
                    //按拖动后的顶部位置修改QuesTopicView的高度
                    requireView().findViewById<QuesTopicView>(R.id.tv_ques_content)
                        .updateHeight(top)
                }

            }
    }

    /**
     * Unregistering before super keeps the reused callback from staying attached across a view
     * that is recreated later.
     */
    override fun onDestroyView() {
        requireView().findViewById<ViewPager2>(R.id.vp_content)
            ?.unregisterOnPageChangeCallback(viewPageCallback)
        super.onDestroyView()
    }

    /**
     * Both collectors read the same uiEffectFlow independently, and each keeps only effects for
     * this fragment's questionId. launchWhenStarted pauses collection while the fragment is below
     * STARTED.
     */
    override fun onLoadData() {
        //加载题目详情
        viewModel.handleIntentEvent(QBIntentEvent.OnLoadQuesDetails(qModel.questionId, qModel.questionPaperId))
        val childSwitchSource = viewModel.uiEffectFlow
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            ChildSwitchFlow(childSwitchSource, this@BigQuestionFragment)
                .collect(ChildSwitchAction(this@BigQuestionFragment))
        }

        val translateSource = viewModel.uiEffectFlow
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            TranslatePopupFlow(translateSource, this@BigQuestionFragment)
                .collect(TranslatePopupAction(this@BigQuestionFragment))
        }
    }

    /**
     * The order matters: the adapter must exist before setCurrentItem, or the index has no page to
     * land on. For example, lastIndex 2 with three children opens directly on the third page,
     * without animation.
     */
    override fun onShouldShowQuestionChild(state: QuestionState.QuesChildState) {
        requireView().findViewById<QuesTopicView>(R.id.tv_ques_content).run {
            setQuesTopicTag(
                state.basicState.difficultyLevel,
                state.basicState.difficultyName,
                state.basicState.questionTypeName,
                state.basicState.canSplit()
            )
            // fetchSelectIndexList is optional; when it is unset, ?.invoke() passes null as the
            // saved markers.
            setContent(
                lineUpEnd(state.basicState.topicContent),
                qModel.isResolve,
                qModel.fetchSelectIndexList?.invoke()
            )
            // The fragment itself receives the selection actions from the stem view.
            setIsTextSelectable(canTextSelection())
            setTextSelectionActionCallBack(this@BigQuestionFragment)
        }

        requireView().findViewById<ViewPager2>(R.id.vp_content).run {
            adapter = this@BigQuestionFragment.createVpAdapter(state.list, this@BigQuestionFragment)
        }
        // The callback gets the same list the adapter was built from, so its page logic matches
        // the pager contents.
        viewPageCallback.setModelList(state.list)
        requireView().findViewById<ViewPager2>(R.id.vp_content).setCurrentItem(state.lastIndex,
            false)
    }

    override fun onSwitchoverResolve() {

    }

    /**
     * This only applies to read-type questions; for other types the selection is ignored. The view
     * applies the added or cancelled range and then reports its complete marker list. That list is
     * serialized with Gson and saved under this question's id.
     */
    override fun onReadQuesMarker(text: String, isCancel: Boolean, start: Int, end: Int) {
        if (isReadQuesType(qModel.questionType)) {
            requireView().findViewById<QuesTopicView>(R.id.tv_ques_content)
                .onSelectedChangeRange(start, end, isCancel, object : OnMarkerChangeCallBack {
                    override fun callBack(selectIndex: List<SelectIndex>) {
                        val json = Gson().toJson(selectIndex)
                        send(QBIntentEvent.OnSaveMaker(qModel.questionId, json))
                    }
                })
        }
    }

    /**
     * The translation result comes back as an OnShowTranslatePopup effect, which is handled by
     * TranslatePopupFlow and TranslatePopupAction.
     */
    override fun onTranslate(text: String) {
        send(QBIntentEvent.OnTranslate(qModel.questionId, text))
    }

    /**
     * The pager is looked up again when the runnable runs 200 ms later; it then scrolls to
     * nextIndex with animation.
     */
    override fun onSwitchNextQuestion(nextIndex: Int) {
        requireView().findViewById<ViewPager2>(R.id.vp_content).postDelayed({
            view?.findViewById<ViewPager2>(R.id.vp_content)?.setCurrentItem(nextIndex, true)
        }, 200)
    }
}
