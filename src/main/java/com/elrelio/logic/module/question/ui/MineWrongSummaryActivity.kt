/*
 * Shows a subject's wrong-question statistics as three two-line counters and a list of knowledge
 * points with wrong answers. loadData first writes zero counters and then asks the presenter for
 * data. The presenter returns it through provideSummary, which replaces the counters and fills the
 * list. The adapter is built on the first result. Tapping an item opens MineWrongQuesActivity for
 * that point, and the all-wrong link opens MineWrongKnowledgeActivity. An event-bus event with id
 * 59 triggers a delayed reload through the same presenter path.
 */
package com.elrelio.logic.module.question.ui

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.elneren.common.ext.color
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.ui.MineWrongQuesActivity
import com.elrelio.logic.module.question.adapter.MineWrongSummaryAdapter
import com.elrelio.logic.module.question.constracts.MineWrongSummaryPresenter
import com.elrelio.logic.module.question.constracts.MineWrongSummaryView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.MineWrongSummary
import kotlinx.android.synthetic.main.activity_mine_wrong_summary.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.simple.eventbus.Subscriber

/**
 * 这个Activity是错题统计页
 */
class MineWrongSummaryActivity : BaseMvpActivity<MineWrongSummaryPresenter>(),
    MineWrongSummaryView {

    companion object {
        /**
         * Same string as MineWrongKnowledgeActivity.PARAM_SUBJECT_ID, so the value passed in
         * initView arrives under the key that screen reads.
         */
        const val PARAM_SUBJECT_ID = "subject_id"

    }

    /**
     * Created lazily on the first provideSummary call, so the click listener and the empty view
     * are attached only once.
     */
    private var mineWrongSummaryAdapter: MineWrongSummaryAdapter? = null

    override fun providePresenter(): MineWrongSummaryPresenter {
        return MineWrongSummaryPresenter(this)
    }

    override fun parseParam() {
        super.parseParam()
        presenter?.subjectId = routerParam(PARAM_SUBJECT_ID)
    }

    override fun initView() {

        // The link stays hidden until provideSummary finds more than 10 knowledge points. It
        // passes the presenter's subject id on.
        tv_all_wrong.click {
            internalStartActivity(
                this@MineWrongSummaryActivity,
                MineWrongKnowledgeActivity::class.java,
                arrayOf(PARAM_SUBJECT_ID to presenter?.subjectId)
            )
        }
    }

    override fun loadData() {
        //先显示初始统计数据，再加载统计
        bindInitData()
        // provideSummary later overwrites the zeros with the loaded counts.
        presenter?.loadSummary()
    }

    /**
     * Receives events because useEventBus returns true. Any event id other than 59 is ignored.
     */
    @Subscriber
    private fun handleEvent(event: BusEvent) {
        //错题变化后延迟重新加载统计数据
        when (event.eventId) {
            BusEvent.EVENT_EXAM_SUBMIT_SUCCESS -> {
                lifecycleScope.launch(Dispatchers.IO) {
                    // Waits 500 ms in a coroutine tied to the activity's lifecycle, so the reload
                    // is dropped if the activity is destroyed first.
                    delay(500)
                    presenter?.loadSummary()
                }
            }
        }
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_mine_wrong_summary
    }

    /**
     * Placeholders so the counters show 0 with their labels before the first response arrives.
     */
    private fun bindInitData() {
        tv_ques_all_count.text =
            buildStatisticLabel("0", getString(R.string.ques_total_ques_count))
        tv_ques_wrong_count.text =
            buildStatisticLabel("0", getString(R.string.ques_total_wrong_ques_count))
        tv_ques_wrong_exc_count.text =
            buildStatisticLabel("0", getString(R.string.ques_total_wrong_ques_exercise))
    }

    /**
     * Builds two lines, the number above the label. The number is larger and in the ExtraBold
     * font; the label is textSize13 in the default face; both use the primary text color. For
     * example, 25 with the total label shows 25 on top and the label below.
     */
    private fun buildStatisticLabel(number: String, label: String): SpannableStringBuilder {
        return SpanUtils().append(number)
            .setFontSize(resources.getDimension(R.dimen.textSizeCourseLabel).toInt())
            .setTypeface(this.getFontType("D-DIN-PRO-800-ExtraBold.otf"))
            .setForegroundColor(this.color(R.color.mba_primary_text_color))
            .append("\n")
            .append(label)
            .setFontSize(resources.getDimension(R.dimen.textSize13).toInt())
            .setForegroundColor(this.color(R.color.mba_primary_text_color))
            .setTypeface(Typeface.DEFAULT)
            .create()
    }

    override fun provideSummary(mineWrongSummary: MineWrongSummary) {
        tv_ques_all_count.text =
            buildStatisticLabel(
                mineWrongSummary.quesCntTotal.toString(),
                getString(R.string.ques_total_ques_count)
            )
        tv_ques_wrong_count.text =
            buildStatisticLabel(
                mineWrongSummary.quesErrorTotal.toString(),
                getString(R.string.ques_total_wrong_ques_count)
            )
        tv_ques_wrong_exc_count.text = buildStatisticLabel(
            mineWrongSummary.quesErrorPractice.toString(),
            getString(R.string.ques_total_wrong_ques_exercise)
        )

        // Later summaries reuse the existing adapter and only swap its data.
        if (mineWrongSummaryAdapter == null) {
            initRV()
        }
        //知识点大于10条时才显示查看全部
        tv_all_wrong.visible(mineWrongSummary.knowSpecialCntTotal > 10)
        //再替换数据
        mineWrongSummaryAdapter?.setNewData(mineWrongSummary.knowSpecialList)

    }

    private fun initRV() {
        rv_mine_wrong_knowledge.layoutManager = LinearLayoutManager(this)
        mineWrongSummaryAdapter = MineWrongSummaryAdapter(null)
        rv_mine_wrong_knowledge.adapter = mineWrongSummaryAdapter
        mineWrongSummaryAdapter?.setOnItemClickListener { _, _, position ->
            val knowInfo = mineWrongSummaryAdapter?.data?.get(position)
            knowInfo?.let {
                //跳转该知识点的错题列表
                internalStartActivity(
                    this,
                    MineWrongQuesActivity::class.java,
                    arrayOf(
                        PARAM_SUBJECT_ID to presenter?.subjectId,
                        "know_id" to knowInfo.knowSpecialId.toString()
                    )
                )
            }
        }

        // Set once, with the wrong-questions empty icon and message, placed 70dp from the top.
        mineWrongSummaryAdapter?.setEmptyView(
            ComEmptyView.EmptyViewBuilder(this)
                .setAlignParentTop(R.dimen.dp_70)
                .setIcon(R.drawable.empty_ques_errors)
                .setMsg(R.string.tip_amine_wrong_empty)
                .build()
        )
    }
}
