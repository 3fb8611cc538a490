/*
 * Shows the AI correction of a whole essay as one list in a RecyclerView. The caller passes the
 * submitted answer and its correction to bindData, which builds typed rows in this order: score,
 * overall review, then dimension rows or a plain fine evaluation, and finally an AI notice. The
 * rows go to one AICorrectionAdapter, which is created on first use by either initView or
 * bindData, so both always reach the same instance.
 */
package com.elrelio.logic.module.question_v2.ui

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.adapter.AICorrectionAdapter
import com.elrelio.logic.module.question_v2.constracts.WritingCorrectionFragmentPresenter
import com.elrelio.logic.module.question_v2.constracts.WritingCorrectionFragmentView
import com.elrelio.logic.module.question_v2.model.WCAIGenerateTipsLayoutData
import com.elrelio.logic.module.question_v2.model.WCDetailedLayoutData
import com.elrelio.logic.module.question_v2.model.WCOverallLayoutData
import com.elrelio.logic.module.question_v2.model.WCRadarLayoutData
import com.elrelio.logic.module.question_v2.model.WCScoreLayoutData
import com.elrelio.logic.module.question_v2.view.RadarItem
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.service_lib.api.bean.SubjectiveBaseCorrectionBean
import com.elrelio.service_lib.api.bean.SubjectiveSubmitAnswerBean

import kotlin.LazyThreadSafetyMode

// 写作AI批改 - 全文
class WritingFullTextCorrectionFragment : BaseMvpFragment<WritingCorrectionFragmentPresenter>(), WritingCorrectionFragmentView{

    override fun providePresenter() = WritingCorrectionFragmentPresenter(this)
    override fun useEventBus() = false
    override fun provideViewRes() = R.layout.fragment_writing_full_text_correction

    override fun initView() {
        // The view must already exist when this runs; view!! throws otherwise.
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = layoutAdapter
    }

    override fun loadData() {

    }


    /**
     * 配置数据
     */
    fun bindData(subjectiveAnswer: SubjectiveSubmitAnswerBean, subjectiveBaseCorrection: SubjectiveBaseCorrectionBean) {
        // The first field joins the user score and the full score, so "28" and "35" give "28/35".
        // A null average or maximum is shown as "0".
        val dataList = arrayListOf<MultiItemEntity>(
            WCScoreLayoutData(
                "${subjectiveBaseCorrection.userScoreName}/${subjectiveAnswer.scoreName}",
                "${subjectiveAnswer.scoreAvgName?:"0"}",
                "${subjectiveAnswer.scoreMaxName?:"0"}",
                subjectiveBaseCorrection.levelEnglish
            ),
            WCOverallLayoutData("总评", subjectiveBaseCorrection.result)
        )

        val vdoingList = subjectiveBaseCorrection.vdoingList
        // With no dimension list, the row count depends on the text. A non-blank baseCorrection
        // adds one "精细评价" row; otherwise only the score, overall and notice rows are shown.
        if (vdoingList.isNullOrEmpty()) {
            if (subjectiveBaseCorrection.baseCorrection.isNotBlank()) {
                dataList.add(WCOverallLayoutData("精细评价", subjectiveBaseCorrection.baseCorrection))
            }
        } else {
            val radarList = ArrayList<RadarItem>()
            // The radar and detail rows are built from the same vdoingList in the same order, so
            // chart points match the cards. For example, three dimensions give one radar row
            // followed by three detail rows.
            vdoingList.forEach {
                radarList.add(RadarItem(it.vdoingName, it.vdoingScore.toFloat()))
            }
            dataList.add(WCRadarLayoutData(radarList))

            val detailedList = ArrayList<WCDetailedLayoutData>()
            vdoingList.forEach {
                detailedList.add(WCDetailedLayoutData(
                    it.vdoingName,
                    it.vdoingScore,
                    it.vdoingComment,
                    it.vdoingSuggest
                ))
            }
            dataList.addAll(detailedList)
        }

        dataList.add(WCAIGenerateTipsLayoutData("本页评分评语内容由AI生成"))
        // The adapter also receives the question and history ids from the correction bean.
        layoutAdapter.setNewData(subjectiveBaseCorrection.quesId, subjectiveBaseCorrection.historyId, dataList)
    }

    /**
     * NONE skips locking, so this assumes single-threaded access.
     */
    private val layoutAdapter by lazy(LazyThreadSafetyMode.NONE) { AICorrectionAdapter() }

    companion object {
        fun newInstance() = WritingFullTextCorrectionFragment().apply { }
    }
}
