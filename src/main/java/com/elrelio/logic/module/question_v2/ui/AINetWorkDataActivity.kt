/*
 * Network-error page of the study-situation analysis (学情分析): opened when the AI study plan
 * could not be generated for a network failure. Its retry button, or the network coming back,
 * opens the study-situation analysis again and closes this page.
 */
package com.elrelio.logic.module.question_v2.ui

import android.net.Network
import com.elrelio.basic.mvp.MVPPresenter
import com.elneren.common.ext.internalStartActivity
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.widget.StateLayout

class AINetWorkDataActivity : BaseMvpActivity<MVPPresenter<*>>() {

    override fun provideViewRes(): Int = R.layout.activity_ai_network_data

    override fun providePresenter(): MVPPresenter<*>? = null

    override fun useEventBus(): Boolean = false

    override fun initView() {
        findViewById<StateLayout>(R.id.stateLayout).apply {
            showError(message = "网络异常，学习规划生成失败", retryText = "重新加载")
            setOnErrorClickListener { reload() }
        }
    }

    override fun loadData() {
    }

    override fun onNetworkAvailable(network: Network?) {
        super.onNetworkAvailable(network)
        runOnUiThread { reload() }
    }

    private fun reload() {
        if (isFinishing) return
        internalStartActivity(StudySituationAnalysisActivity::class.java)
        finish()
    }
}
