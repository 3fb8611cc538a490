/*
 * Lists SSB entries and opens each entry's routerUrl when a child view in its row is tapped.
 * loadData asks the presenter for data, and provideSSBDXList puts the result into the lazily built
 * adapter that initRV attaches.
 */
package com.elrelio.logic.module.study.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.logic.R
import com.elrelio.logic.module.study.adapter.SSBDXAdapter
import com.elrelio.logic.module.study.constracts.SSBDXPresenter
import com.elrelio.logic.module.study.constracts.SSBDXView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.SSBDX

class SSBDXActivity : BaseMvpActivity<SSBDXPresenter>(), SSBDXView {

    /**
     * This lazy uses the default synchronized mode, unlike the NONE mode used in the sibling
     * screens.
     */
    private val dxAdapter by lazy {
        SSBDXAdapter().apply {
            setOnItemChildClickListener { _, _, position ->
                getItem(position)?.let {
                    MbaRouter.routerWithUrl(it.routerUrl)
                }
            }
        }
    }

    override fun provideViewRes() = R.layout.activity_ssb_dx

    override fun providePresenter() = SSBDXPresenter(this)

    override fun initView() {
        initRV()
    }

    override fun loadData() {
        getPresenter()?.loadSSBDXList()
    }

    /**
     * The previous list is replaced entirely.
     */
    override fun provideSSBDXList(dxList: List<SSBDX>) {
        dxAdapter.setNewData(dxList)
    }

    private fun initRV() {
        findViewById<RecyclerView>(R.id.rv_dx_list).apply {
            layoutManager = LinearLayoutManager(this@SSBDXActivity)
            adapter = dxAdapter
        }
    }

    override fun useEventBus(): Boolean {
        return false
    }
}
