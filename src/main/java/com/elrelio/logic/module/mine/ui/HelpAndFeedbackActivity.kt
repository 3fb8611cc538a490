/*
 * Lists common help questions and offers a link to the feedback form. initView builds the
 * RecyclerView and its adapter before loadData asks the presenter for questions. The presenter
 * then calls provideCommonQues, which fills that adapter. Tapping a question opens its detail
 * screen.
 */
package com.elrelio.logic.module.mine.ui

import androidx.recyclerview.widget.LinearLayoutManager
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.adapter.HelpCommonQuesAdapter
import com.elrelio.logic.module.mine.constracts.HelpPresenter
import com.elrelio.logic.module.mine.constracts.HelpView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.HelpQues
import kotlinx.android.synthetic.main.activity_help_and_feedback.*

class HelpAndFeedbackActivity : BaseMvpActivity<HelpPresenter>(), HelpView{
    private var helpCommonQuesAdapter : HelpCommonQuesAdapter? = null

    override fun providePresenter(): HelpPresenter {
        return HelpPresenter(this)
    }

    override fun initView() {
        initRV()
        tv_i_want_feedback.click {
            internalStartActivity(this@HelpAndFeedbackActivity, FeedBackActivity::class.java, arrayOf())
        }
    }

    override fun loadData() {
        presenter?.loadCommonQues()
    }

    private fun initRV(){
        rv_common_ques.layoutManager = LinearLayoutManager(this)
        // The adapter starts with no data, and the list is filled only when provideCommonQues
        // runs.
        helpCommonQuesAdapter = HelpCommonQuesAdapter(null)
        rv_common_ques.adapter = helpCommonQuesAdapter
        helpCommonQuesAdapter?.let {
            // The item is read from the adapter's current data at click time, so it matches
            // whatever list was set last.
            it.setOnItemClickListener { _, _, position ->
                HelpQuesDetailActivity.startSelf(this, it.data[position])
            }
        }
    }

    override fun provideCommonQues(questions: List<HelpQues>) {
        helpCommonQuesAdapter?.setNewData(questions)
    }

    override fun provideViewRes() = R.layout.activity_help_and_feedback
    override fun useEventBus() = false
}
