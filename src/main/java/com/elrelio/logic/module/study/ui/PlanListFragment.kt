/*
 * Shows one tab of plan cards in a vertical list and loads the tab's data the first time the tab
 * becomes visible. newInstance stores the tab type in the arguments, fetchMissionList hands it to
 * the presenter, and providePlanCard receives the resulting cards. Card clicks are passed on to
 * the hosting MorePlanListActivity.
 */
package com.elrelio.logic.module.study.ui

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.study.adapter.MorePlanListAdapter
import com.elrelio.logic.module.study.constracts.PlanListFragmentPresenter
import com.elrelio.logic.module.study.constracts.PlanListFragmentView
import com.elrelio.logic.sys.base.BaseMvpFragment
import kotlin.LazyThreadSafetyMode

class PlanListFragment : BaseMvpFragment<PlanListFragmentPresenter>(), PlanListFragmentView {

    companion object {

        const val PLAN_LIST_TAB_TYPE = "tab_type"

        fun newInstance(type: Int) = PlanListFragment().apply {

            arguments = Bundle().apply {
                putInt(PLAN_LIST_TAB_TYPE, type)
            }
        }
    }

    /**
     * The adapter is built lazily because it calls requireContext, which needs the fragment to be
     * attached. initView is its first use.
     */
    private val planAdapter by lazy(LazyThreadSafetyMode.NONE) {
        MorePlanListAdapter().apply {

            // The click handlers do nothing unless the host is a MorePlanListActivity. Each item
            // is cast to MultiItemEntity before it is passed on.
            setOnItemChildClickListener { adapter, view, position ->

                (activity as? MorePlanListActivity)?.onCardChildViewChick(view,
                    adapter.data[position] as MultiItemEntity)
            }

            setOnItemClickListener { adapter, _, position ->
                (activity as? MorePlanListActivity)?.onCardViewChick(adapter.data[position] as MultiItemEntity)
            }

            setEmptyView(
                ComEmptyView.EmptyViewBuilder(requireContext())
                    .setIcon(R.drawable.empty_normal)
                    .setMsg(R.string.empty_msg_none_plan)
                    .setCenterInParent()
                    .build()
            )
        }
    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_plan_list_fragment
    }

    override fun providePresenter() = PlanListFragmentPresenter(this)

    override fun loadData() {

    }

    override fun initView() {

        requireView().findViewById<RecyclerView>(R.id.rv_plan).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_plan).adapter = planAdapter
    }

    /**
     * Only the first time the tab is shown does it fetch, so switching back to a tab that has
     * already loaded does not reload it.
     */
    override fun onVisible(isFirstVisible: Boolean) {

        if (isFirstVisible) fetchMissionList()
    }

    /**
     * setNewData replaces every card. An empty list shows the centred empty view.
     */
    override fun providePlanCard(data: List<MultiItemEntity>) {
        planAdapter.setNewData(data)
    }

    override fun useEventBus(): Boolean {
        return false
    }

    /**
     * Without arguments nothing is fetched. If the key is missing, getInt returns 0.
     */
    fun fetchMissionList() {

        arguments?.let {

            // This is the type stored by newInstance.
            val type = it.getInt(PLAN_LIST_TAB_TYPE)

            getPresenter()?.fetchMissionList(type)
        }
    }
}
