/*
 * Shows the user's wrong-question records for one subject, grouped by knowledge point, and opens
 * the wrong-question list for a point when it is tapped. parseParam stores the subject id from the
 * route on the presenter. loadData then asks the presenter for the data. The presenter returns the
 * result through provideMineWrongKnowledge, which fills the list and writes a styled summary line.
 * The item click reads the same subject id from the presenter, so both loading and navigation rely
 * on parseParam having stored it.
 */
package com.elrelio.logic.module.question.ui

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.ui.MineWrongQuesActivity
import com.elrelio.logic.module.question.adapter.MineWrongKnowledgeAdapter
import com.elrelio.logic.module.question.constracts.MineWrongKnowledgePresenter
import com.elrelio.logic.module.question.constracts.MineWrongKnowledgeView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.MineWrongKnowledgeResp
import kotlinx.android.synthetic.main.activity_mine_wrong_konelwdge.*

/**
 * 按知识点获取的错题记录，点击知识点标题查看该知识点的错题列表
 */
class MineWrongKnowledgeActivity : BaseMvpActivity<MineWrongKnowledgePresenter>(),
    MineWrongKnowledgeView {

    companion object {
        /**
         * Route key for the subject id. MineWrongSummaryActivity uses the same string, so the id
         * it forwards is found under this key.
         */
        const val PARAM_SUBJECT_ID = "subject_id"
    }

    // Null until initRV runs. It is created with no data and filled later by
    // provideMineWrongKnowledge.
    private var mineWrongKnowledgeAdapter: MineWrongKnowledgeAdapter? = null

    override fun providePresenter(): MineWrongKnowledgePresenter {
        return MineWrongKnowledgePresenter(this)
    }

    override fun initView() {
        initRV()
    }

    override fun parseParam() {
        super.parseParam()
        // The id is kept on the presenter, not in the activity, and the click handler in initRV
        // reads it back from there.
        presenter?.subjectId = routerParam(PARAM_SUBJECT_ID)
    }

    override fun loadData() {
        presenter?.loadWrongKnowledge()
    }

    private fun initRV() {
        rv_mine_wrong_knowledge.layoutManager = LinearLayoutManager(this)
        mineWrongKnowledgeAdapter = MineWrongKnowledgeAdapter(null)
        rv_mine_wrong_knowledge.adapter = mineWrongKnowledgeAdapter
        // Passes the subject id on unchanged, and the tapped item's knowSpecialId as a string
        // under know_id.
        mineWrongKnowledgeAdapter?.setOnItemClickListener { _, _, position ->
            mineWrongKnowledgeAdapter?.getItem(position)

            //点击跳转该知识点的错题列表
            internalStartActivity(
                this,
                MineWrongQuesActivity::class.java,
                arrayOf(
                    PARAM_SUBJECT_ID to presenter?.subjectId,
                    "know_id" to mineWrongKnowledgeAdapter?.getItem(position)?.knowSpecialId.toString()
                )
            )
        }

    }

    override fun provideViewRes(): Int {
        return R.layout.activity_mine_wrong_konelwdge
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun provideMineWrongKnowledge(mineWrongKnowledgeResp: MineWrongKnowledgeResp) {
        // Replaces the whole list with knowSpecialList. The summary below alternates gray template
        // text with primary-colored numbers, all at one size. For example, quesErrorTotal 12 and
        // knowSpecialCntTotal 3 read as template 1, then 12, then template 2, then 3, then
        // template 3.
        mineWrongKnowledgeAdapter?.setNewData(mineWrongKnowledgeResp.knowSpecialList)
        val spannableStringBuilder = SpanUtils()
            .append(getString(R.string.com_mine_wrong_know_summary_temp_1))
            .setFontSize(resources.getDimension(R.dimen.textSizeMiddle).toInt())
            .setForegroundColor(ContextCompat.getColor(this, R.color.colorTextGrayLight))
            .append(mineWrongKnowledgeResp.quesErrorTotal.toString())
            .setFontSize(resources.getDimension(R.dimen.textSizeMiddle).toInt())
            .setForegroundColor(ContextCompat.getColor(this, R.color.colorTextPrimary))
            .append(getString(R.string.com_mine_wrong_know_summary_temp_2))
            .setFontSize(resources.getDimension(R.dimen.textSizeMiddle).toInt())
            .setForegroundColor(ContextCompat.getColor(this, R.color.colorTextGrayLight))
            .append(mineWrongKnowledgeResp.knowSpecialCntTotal.toString())
            .setFontSize(resources.getDimension(R.dimen.textSizeMiddle).toInt())
            .setForegroundColor(ContextCompat.getColor(this, R.color.colorTextPrimary))
            .append(getString(R.string.com_mine_wrong_know_summary_temp_3))
            .setFontSize(resources.getDimension(R.dimen.textSizeMiddle).toInt())
            .setForegroundColor(ContextCompat.getColor(this, R.color.colorTextGrayLight))
            .create()

        tv_mine_wrong_knowledge_count.text = spannableStringBuilder

    }

}
