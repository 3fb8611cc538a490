/*
 * Lets the user tick feedback categories for one question and submit them. loadData first copies
 * the question id from the route parameters into the presenter and then asks for the category
 * list. The list comes back through quesTypeData and fills a two-column grid. Ticking an item
 * flips its check flag and re-evaluates the submit button, and submitting sends the ids of every
 * ticked item.
 */
package com.elrelio.logic.module.question.ui

import android.content.Intent

import androidx.recyclerview.widget.GridLayoutManager

import com.elneren.common.ext.dp
import com.elneren.common.util.KeyboardUtils
import com.elrelio.logic.R
import com.elrelio.logic.module.question.adapter.QuesFeedBackAdapter
import com.elrelio.logic.module.question.constracts.QuesFeedBackPresenter
import com.elrelio.logic.module.question.constracts.QuesFeedBackView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.widget.GridSpaceItemDecoration
import com.elrelio.service_lib.api.bean.QuesFeedBackBean
import com.misalix.router.IntentParams

import kotlinx.android.synthetic.main.activity_ques_feed_back.*

class QuesFeedBackActivity : BaseMvpActivity<QuesFeedBackPresenter>(), QuesFeedBackView {

    companion object {
        const val PARAM_QUES_ID = "id"
    }

    private val mAdapter by lazy(LazyThreadSafetyMode.NONE) { QuesFeedBackAdapter() }

    override fun providePresenter(): QuesFeedBackPresenter {
        return QuesFeedBackPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_ques_feed_back
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun initView() {
        initRecyclerView()

        tv_submit_feed_back.setOnClickListener {
            KeyboardUtils.hideSoftInput(this)
            //提交反馈
            val typeIds =
                mAdapter.data.filter { it.check }.joinToString(",") {
                    it.id.toString()
                }

            presenter?.submitFeedBack("", typeIds)
        }
    }

    override fun loadData() {
        parseRouteParams(intent)
        presenter?.quesTypeList()
    }

    private fun initRecyclerView() {
        rv_feedback.layoutManager = GridLayoutManager(this, 2)
        rv_feedback.adapter = mAdapter
        rv_feedback.addItemDecoration(GridSpaceItemDecoration(10f.dp, 12f.dp, false))

        mAdapter.setOnItemChildClickListener { _, _, position ->
            mAdapter.data[position].check = !mAdapter.data[position].check
            commitBtnStyle()
        }
    }

    private fun commitBtnStyle() {
        val checked = mAdapter.data.filter { it.check }
        tv_submit_feed_back.isEnabled = checked.isNotEmpty()
    }

    private fun parseRouteParams(intent: Intent) {
        val params = IntentParams.with(intent)
        // A missing id falls back to 0, and the presenter stores it as a string.
        val id = params.getInt(PARAM_QUES_ID, 0)
        presenter?.quesId = id.toString()
    }

    override fun quesTypeData(typeData: List<QuesFeedBackBean>) {
        mAdapter.setNewData(typeData)
    }


}
