/*
 * Shows the grading result for a submitted subjective answer: a draggable panel with the user's
 * answer sits above a two-tab pager holding the review and model essay fragments, with a collect
 * icon and follow-up buttons. initView wires the tabs, drag callback and title bar, and leaves the
 * collect icon disabled. loadData then asks the presenter for the submitted answer and the base
 * correction. The presenter answers through notifySubmitAnswer, which fills the answer area, sizes
 * the panel and enables collecting, and notifyBaseCorrection, which hides the notice, feeds the
 * review tab and decides which action buttons show and where they lead.
 */
package com.elrelio.logic.module.question_v2.view

import android.view.View
import androidx.fragment.app.Fragment
import com.elneren.common.ext.getDp
import com.elneren.common.ext.getSpFloat
import com.elneren.common.ext.color
import com.elneren.common.ext.drawable
import com.elneren.common.ext.setHeight
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.constracts.GradingResultPresenter
import com.elrelio.logic.module.question_v2.constracts.GradingResultView
import com.elrelio.logic.module.question_v2.model.CollectParam
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuesType
import com.elrelio.logic.module.question_v2.model.QuestionBackRouter
import com.elrelio.logic.module.question_v2.model.RandomParam
import com.elrelio.logic.module.question_v2.model.ResolveType
import com.elrelio.logic.module.question_v2.model.SpecialPracticeParam
import com.elrelio.logic.module.question_v2.model.StoreTypeParam
import com.elrelio.logic.module.question_v2.model.WrongParam
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.widget.adapter.SingleTextAdapter
import com.elrelio.service_lib.api.bean.SubjectiveBaseCorrectionBean
import com.elrelio.service_lib.api.bean.SubjectiveSubmitAnswerBean
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.slidebar.DrawableBar
import kotlinx.android.synthetic.main.activity_grading_result.*

/**
 *描述 : 阅卷结果
 */
class GradingResultActivity : BaseMvpActivity<GradingResultPresenter>(), GradingResultView {

    // Created lazily without locking; the same instance is placed in the pager and later receives
    // the presenter's data, so both must stay one object. After a recreation the pager shows the
    // fragments the fragment manager restored, so those are taken.
    private val fullReviewFragment by lazy(LazyThreadSafetyMode.NONE) { supportFragmentManager.fragments.filterIsInstance<FullReviewFragment>().firstOrNull() ?: FullReviewFragment.newInstance() }
    private val modelEssayFragment by lazy(LazyThreadSafetyMode.NONE) { supportFragmentManager.fragments.filterIsInstance<ModelEssayFragment>().firstOrNull() ?: ModelEssayFragment.newInstance() }

    override fun initView() {
        indicator.setOnTransitionListener(MBATabTextTransitionListener()
            .setColor(color(R.color.mba_primary_text_color), color(R.color.mba_three_text_color))
            .setTextSize(17F.getSpFloat(), 17F.getSpFloat()))
        indicator.scrollBar = DrawableBar(this, R.drawable.shape_class_detail_tab_scroll_bar)
        val indicatorViewPager = IndicatorViewPager(indicator, view_pager)
        val fragmentList = arrayListOf<Fragment>(
            fullReviewFragment,
            modelEssayFragment
        )
        indicatorViewPager.adapter = SingleTextAdapter(
            this, fragmentList,
            arrayListOf("全文点评", "范文"), supportFragmentManager
        )
        drag_view.onDragEdgeCallBack = object : FlexLinearLayoutV2.OnDragEdgeCallBack {
            override fun onDragFling(top: Int, bottom: Int, scrollY: Int) {
                // Makes top_view follow the panel's top edge, measured from top_view's own top
                // plus its vertical padding; with top 400, top_view.top 0 and padding 10 and 10,
                // the height becomes 420.
                top_view.setHeight(top - top_view.top + top_view.paddingTop + top_view.paddingBottom)
            }
        }
        iv_close.click {
            setGoneNotification()
        }
        // The icon loses its tint and stays disabled, so collecting can't be tapped before
        // notifySubmitAnswer has loaded the user's collect state.
        val mBarRight = title_bar.rightImg
        mBarRight.imageTintList = null
        mBarRight.isEnabled = false
        // Hidden for a correct example; with no presenter the check counts as false and the icon
        // shows.
        title_bar.setRightImgVisiable(!(presenter?.isCorrectExample() ?: false))
        title_bar.setTitleBackListener {
            finish()
        }
        title_bar.setTitleRightImgClickListener {
            presenter?.collectQues()
        }
    }

    // Both requests start together, and their results may come back through the two notify
    // callbacks in either order.
    override fun loadData() {
        presenter?.subjectiveSubmitAnswer()
        presenter?.startBaseCorrection()
    }

    override fun notifySubmitAnswer(data: SubjectiveSubmitAnswerBean) {
        modelEssayFragment.sign = data.sign ?: ""
        fullReviewFragment.subjectiveAnswer = data
        val quesType = data.quesType
        // Writing types show plain text; other types use grid_text, whose second argument is false
        // only for translation.
        val isWriting = quesType == QuesType.WRITING_S.id || quesType == QuesType.WRITING_B.id
        if (isWriting) {
            grid_text.visibility = View.GONE
            tv_english_text.visibility = View.VISIBLE
            // A null userSign shows as empty, and surrounding whitespace is trimmed from both
            // ends.
            tv_english_text.text = data.userSign?.trimStart()?.trimEnd() ?: ""
        } else {
            grid_text.visibility = View.VISIBLE
            tv_english_text.visibility = View.GONE
            grid_text.setText(data.userSign?.trimStart()?.trimEnd() ?: "", data.quesType != QuesType.TRANSLATE.id)
        }
        // Deferred until after layout so drag_view is measured before its height is set to 250dp.
        drag_view.post {
            drag_view.onChangeHeight(250.getDp())
        }
        title_bar.setRightImg(
            if (data.userCollect == true) R.drawable.ic_exam_collect_checked
            else R.drawable.ic_exam_collect_noraml
        )
        title_bar.rightImg.isEnabled = true
    }

    // Only swaps the icon; the presenter decides the new collect state.
    override fun collectQues(isCollect: Boolean) {
        title_bar.setRightImg(
            if (isCollect) R.drawable.ic_exam_collect_checked
            else R.drawable.ic_exam_collect_noraml
        )
    }

    override fun notifyBaseCorrection(data: SubjectiveBaseCorrectionBean) {
        // The notice is dismissed once the correction arrives, as it is by the close button.
        setGoneNotification()
        fullReviewFragment.correction = data
        ll_btn.visibility = View.VISIBLE
        val quesHistory = data.quesHistory
        val isExamAgain = quesHistory?.repeatPracticeEnable ?: false
        // Continue shows when the presenter's check for this store type and subject passes or
        // repeat practice is enabled, and only when this is not a correct example; with no
        // presenter the last comparison is false, so it stays hidden.
        tv_continue_practicing.visibility = if (
            (presenter?.checkShowKeepPracticing(
                quesHistory?.storeType, quesHistory?.subject ?: 0
            ) ?: false || isExamAgain) && presenter?.isCorrectExample() == false
        ) View.VISIBLE else View.GONE
        tv_ques_details.visibility = if (presenter?.isCorrectExample() == false) View.VISIBLE else View.GONE
        tv_continue_practicing.text = if (isExamAgain) "重新练习" else getString(R.string.ques_continue_practice)
        // Outlined when both buttons show, filled when the details button stands alone.
        tv_ques_details.background = drawable(if (tv_continue_practicing.visibility == View.VISIBLE) R.drawable.shape_round_blue_stroke else R.drawable.shape_blue_round_corner_btn_bg)
        tv_ques_details.setTextColor(color(if (tv_continue_practicing.visibility == View.VISIBLE) R.color.mba_theme_normal_color else R.color.colorWhite))
        tv_ques_details.click {
            // Opens the analysis for this history and question with the wrong-resolve type, using
            // 0 for a missing id, and closes this screen when it comes back.
            QuestionBackRouter.AnalyzeBuild(QuesStoreType.STORE_TYPE_UNKNOWN)
                .withParams("historyId", data.quesHistory?.id ?: 0)
                .withParams("resolveType", ResolveType.WRONG_RESOLVE.type)
                .withParams("quesId", presenter?.getQuesId() ?: 0)
                .setArrivalBack{
                    finish()
                }
                .navigation()
        }
        tv_continue_practicing.click {
            // Repeat practice re-runs the section homework by its sectionId.
            if (isExamAgain) {  //section
                presenter?.repeatSectionHomework(data.quesHistory?.sectionId)
            } else {    //自定义练习存
                data.quesHistory?.let {
                    var storeType = it.storeType
                    var pObj: StoreTypeParam? = null
                    // Random and knowledge types are settled by knowSpecialId: a positive id opens
                    // knowledge practice, otherwise random practice by subject; random with id 5
                    // becomes KNOW with SpecialPracticeParam(5).
                    if (storeType == QuesStoreType.STORE_TYPE_RANDOM_PRACTICE.type || storeType == QuesStoreType.STORE_TYPE_KNOW.type) {
                        if (it.knowSpecialId > 0) {
                            storeType = QuesStoreType.STORE_TYPE_KNOW.type
                            pObj = SpecialPracticeParam(it.knowSpecialId)
                        } else {
                            storeType = QuesStoreType.STORE_TYPE_RANDOM_PRACTICE.type
                            pObj = RandomParam(it.subject.toString())
                        }
                    } else if (storeType == QuesStoreType.STORE_TYPE_MINE_COLLECT.type) {
                        pObj = CollectParam(it.subject.toString(), true, 100)
                    } else if (storeType == QuesStoreType.STORE_TYPE_MINE_WRONG.type) {
                        pObj = WrongParam(it.subject.toString(), true, 100)
                    }
                    // Other store types open nothing but still close this screen; with no
                    // quesHistory the tap does nothing.
                    if (pObj != null) {
                        QuestionBackRouter.ExamBuild(QuesStoreType.fromInt(storeType))
                            .packParams(pObj)
                            .navigation()
                    }
                    //关闭当前页
                    finish()
                }

            }
        }
    }

    private fun setGoneNotification() {
        ll_notification.visibility = View.GONE
    }

    override fun provideViewRes(): Int = R.layout.activity_grading_result

    // The presenter is given this activity as its view, so its results come back through the
    // notify methods above.
    override fun providePresenter(): GradingResultPresenter = GradingResultPresenter(this)

    override fun useEventBus(): Boolean = false
}
