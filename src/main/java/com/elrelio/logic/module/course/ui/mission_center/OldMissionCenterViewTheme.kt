/*
 * Sets up the older check-in screen on top of MissionCenterTheme. onCreate styles the system bars,
 * gives the fragment's sign-in RecyclerView a transparent background and the inherited adapter,
 * and adds a header with a coin-details link. checkInTask fills the header's coin count and
 * replaces the rows. onCreate needs the fragment view to exist.
 */
package com.elrelio.logic.module.course.ui.mission_center

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.elneren.common.ext.color
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.course.constracts.DSBTaskPresenter
import com.elrelio.service_lib.api.bean.SignInBean
import kotlin.LazyThreadSafetyMode

class OldMissionCenterViewTheme(
    override val fragment: DSBTaskFragment?,
    override val presenter: DSBTaskPresenter?
) : MissionCenterTheme(fragment, presenter) {
    private val headerView by lazy(LazyThreadSafetyMode.NONE) {
        View.inflate(fragment?.requireContext(), R.layout.item_sign_top, null)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Reading headerView here forces its inflation, so the click is bound on the same instance
        // later added as the adapter header.
        click(headerView.findViewById<TextView>(R.id.tv_coin_details)) {
            toCoinDetails()
        }
        fragment?.run {
            // Light status bar mode means dark status icons, while the navigation bar gets a gray
            // color with light mode turned off.
            BarUtils.setStatusBarLightMode(requireActivity(),true)
            BarUtils.setNavBarColor(requireActivity(), requireContext().color(R.color.mba_gray_5_color))
            BarUtils.setNavBarLightMode(requireActivity(),false)
           val mRecyclerView: RecyclerView =
                view!!.findViewById(R.id.recycler_view_sign)
            // A transparent background lets the layout behind the list show through, unlike the
            // solid color the newer theme sets.
            mRecyclerView.setBackgroundColor(Color.TRANSPARENT)
            mRecyclerView.layoutManager = LinearLayoutManager(activity)
            mRecyclerView.adapter = this@OldMissionCenterViewTheme.adapter
            adapter.bindToRecyclerView(mRecyclerView)
            mRecyclerView.itemAnimator = null
            adapter.addHeaderView(headerView)
        }
    }

    override fun checkInTask(data: List<SignInBean>) {
        super.checkInTask(data)
        bindCoinView(headerView.findViewById<TextView>(R.id.tv_gold_coin_num))
        adapter.setNewData(data)
    }
}
