/*
 * Lists SSB correction entries in a vertical RecyclerView. loadData asks the presenter for data,
 * and provideSSBPGList replaces the adapter contents with whatever list it is handed.
 * Initialisation happens in initView, which attaches the adapter before any list can arrive.
 */
package com.elrelio.logic.module.study.ui

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.ext.getDp
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.study.adapter.SSBPGAdapter
import com.elrelio.logic.module.study.constracts.SSBCorrectPresenter
import com.elrelio.logic.module.study.constracts.SSBCorrectView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.SSBPG
import kotlin.LazyThreadSafetyMode

class SSBCorrectActivity : BaseMvpActivity<SSBCorrectPresenter>(), SSBCorrectView {
    /**
     * The adapter is created on first use. Its empty view appears when the list is empty, and a
     * footer follows the items.
     */
    private val pgAdapter by lazy(LazyThreadSafetyMode.NONE) {
        SSBPGAdapter().apply {
            setEmptyView(
                ComEmptyView.EmptyViewBuilder(this@SSBCorrectActivity)
                    .setIcon(R.drawable.ic_ssb_pg_empty)
                    .setMsg(R.string.study_ssb_pg_empty_hint)
                    .build()
            )
            // The footer is a blank view 16 dp tall that leaves a gap after the last item. Its
            // width is 0 because it only has to take up height.
            addFooterView(View(this@SSBCorrectActivity).apply {
                layoutParams = ViewGroup.LayoutParams(0, getDp(16))
            })
        }
    }

    override fun provideViewRes() = R.layout.activity_ssb_correct
    override fun providePresenter() = SSBCorrectPresenter(this)
    override fun initView() {
        initRV()
    }

    override fun loadData() {
        getPresenter()?.loadSSBDXList()
    }

    /**
     * Each call replaces the previous entries instead of appending to them.
     */
    override fun provideSSBPGList(pgList: List<SSBPG>) {
        pgAdapter.setNewData(pgList)
    }

    private fun initRV() {
        findViewById<RecyclerView>(R.id.rv_correct_list).apply {
            layoutManager = LinearLayoutManager(this@SSBCorrectActivity)
            adapter = pgAdapter
        }
    }

    override fun useEventBus(): Boolean {
        return false
    }
}
